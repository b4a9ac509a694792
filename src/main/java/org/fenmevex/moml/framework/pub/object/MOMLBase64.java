/*
 * Exposes Base64 to scripts as the "base64" object. encode and decode convert strings and keep
 * their last result in public fields. read opens a URI with the package's File helper, reads the
 * whole stream and encodes it. write maps a storage path to an absolute path, creates missing
 * parent directories and the file, then writes the decoded bytes. Failures are printed and
 * reported through the return value: write returns false.
 */
package org.fenmevex.moml.framework.pub.object;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLBase64 extends BaseObject {
    public static final String CLASS_NAME = MOMLBase64.class.getName();
    public static final String TAG = "MOMLBase64";

    public static ObjectApiInfo objApiInfo;
    public String base64EncodeStr = null;
    public String base64DecodeStr = null;

    public MOMLBase64(MOMLContext context) {
        super(context);
    }

    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo(
                    "base64",
                    "1.1.0", 
                    "1.1.0",
                    "", MOMLBase64.class.getSuperclass());
            // encode and decode take one argument and date from 1.1.0; read (one argument) and
            // write (two) date from 1.1.7.
            objApiInfo.registerMethod("encode","encode", 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("decode","decode", 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("read", null, 1, "1.1.7", "1.1.7", "");
            objApiInfo.registerMethod("write", null, 2, "1.1.7", "1.1.7", "");
        }

        return objApiInfo;
    }

    public String decode(String src) {
        // The decoded bytes become a String in the platform default charset, the same charset
        // encode uses with getBytes, so the two round-trip.
        base64DecodeStr = new String(Base64.decode(src, Base64.DEFAULT));

       return base64DecodeStr;
    }

    public String encode(String src) {
        // DEFAULT wraps the output every 76 characters and ends it with a newline, so "hi" encodes
        // to "aGk=" plus a newline.
        base64EncodeStr = Base64.encodeToString(src.getBytes(), Base64.DEFAULT);

        return base64EncodeStr;
    }

    public static String getBase64StringFromStream(InputStream inputStream) {
        // The buffer starts empty and grows with each append.
        ByteArrayBuffer bab = new ByteArrayBuffer(0);
        int bytesRead;
        byte[] buffer = new byte[1024];

        try {
            // Reads 1024-byte chunks until read returns -1; a short read appends only bytesRead
            // bytes.
            while(-1 != (bytesRead = inputStream.read(buffer))) {
                bab.append(buffer, 0, bytesRead);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(bab.toByteArray(), Base64.DEFAULT);
    }

    public String read(CallContext context, String uri) {
        // File here is the package's own class, not java.io.File, which write names in full.
        InputStream inputStream = File.getInputStream(context, uri);
        try {
            return getBase64StringFromStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean write(String uri, String value) {
        byte[] decodedString;
        boolean modifyResult = false;

        String destinationFile = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(uri);
        FileUtils.makeParentDirs(destinationFile);
        java.io.File outFile = new java.io.File(destinationFile);

        // If creation fails, the error is printed and canWrite below is false, so write returns
        // false.
        if(!outFile.exists()) {
            try {
                outFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            if(outFile.canWrite()) {
                // Opening the stream truncates the file before the value is decoded, and an
                // invalid Base64 value then throws into the catch, returning false.
                FileOutputStream outputStream = new FileOutputStream(outFile);
                decodedString = Base64.decode(value, Base64.DEFAULT);

                outputStream.write(decodedString);
                outputStream.flush();
                outputStream.close();
                modifyResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return modifyResult;
    }

    @Override
    public String getDefaultName() {
        return "base64";
    }
}
