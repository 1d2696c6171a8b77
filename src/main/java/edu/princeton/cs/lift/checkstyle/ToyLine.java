/*
 * Immutable holder for a line's text plus the line and column that reports about it are logged at;
 * the constructor sets all three and the getters only read them back.
 */
package edu.princeton.cs.lift.checkstyle;

/**
 * One line of a TOY file, with the position that reports about it are logged at.
 */
public class ToyLine {

    private final String text;
    private final int lineNo;
    private final int columnNo;

    public ToyLine(String text, int lineNo, int columnNo) {
        this.text = text;
        this.lineNo = lineNo;
        this.columnNo = columnNo;
    }

    public String getText() {
        return text;
    }

    public int getLineNo() {
        return lineNo;
    }

    public int getColumnNo() {
        return columnNo;
    }
}
