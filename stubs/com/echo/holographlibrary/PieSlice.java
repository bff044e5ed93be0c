// Stand-in for HoloGraphLibrary's PieSlice (com.echo.holographlibrary), which no served registry has:
// one slice of a PieGraph, a colour and a value; the graph redraws when either changes.
package com.echo.holographlibrary;

public class PieSlice {
    private int color;
    private float value;
    PieGraph graph;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        redraw();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        redraw();
    }

    private void redraw() {
        if (graph != null) {
            graph.invalidate();
        }
    }
}
