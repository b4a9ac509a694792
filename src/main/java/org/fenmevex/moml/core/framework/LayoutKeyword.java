/*
 * Layout keywords in the same order as LayoutManager.layoutKeywords, with MAX after the last one.
 */
package org.fenmevex.moml.core.framework;

public enum LayoutKeyword {
    VERTICAL, HORIZONTAL, WIDESIDE, NARROWSIDE, CENTER, VCENTER, HCENTER, LEFT, RIGHT, HFILL, HJUSTIFY, TOP, BOTTOM, VFILL, VJUSTIFY, JUSTIFY, FILL, SUBLEFT, SUBRIGHT, SUBTOP, SUBBOTTOM, SUBCENTER, MAX;
}
