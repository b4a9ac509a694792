/*
 * Reads a file by path and reports that same path string as its source name.
 */
package org.fenmevex.moml.core.framework;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class NamedFileInputStream extends FileInputStream implements NamedStream {
	private String fname;
	
	public NamedFileInputStream(String filename) throws FileNotFoundException {
		super(filename);
		fname = filename;
	}
	
	public final String getSourceName() {
		return fname;
	}
}
