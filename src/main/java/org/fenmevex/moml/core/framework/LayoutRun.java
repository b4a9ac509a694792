/*
 * Accumulates one run of consecutive child indices for the wrap and linear layouts. It holds the
 * sums and maxima of the children's sizes, a count derived from the index span, a weight and a
 * link to the next run, so the runs form a chain.
 */
package org.fenmevex.moml.core.framework;

public final class LayoutRun {
    private int startIndex;
    private int endIndex;
    private float widthSum;
    private float heightSum;
    private float maxWidth;
    private float maxHeight;

    private int count;
    private LayoutRun next;
    /**
     * Starts at 0 and is changed only through setWeight.
     */
    private float weight = 0;


    void addWidth(float val) {
        widthSum += val;
    }

    private void addHeight(float val) {
        heightSum += val;
    }

    private void updateMaxWidth(float val) {
        if (maxWidth < val) {
            maxWidth = val;
        }
    }

    private void updateMaxHeight(float val) {
        if (maxHeight < val) {
            maxHeight = val;
        }
    }


    public final float getMaxWidth() {
        return maxWidth;
    }

    public final void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final int getEndIndex() {
        return endIndex;
    }

    /**
     * Adds to both sums and raises both maxima. Sizes (10, 20) then (30, 5) give sums 40 and 25
     * and maxima 30 and 20.
     */
    final void addSize(float width, float height) {

        addWidth(width);
        addHeight(height);
        updateMaxWidth(width);
        updateMaxHeight(height);
    }

    /**
     * count is recomputed from the current start index, so set the start first: start 2 and end 4
     * give count 3. Calling setStartIndex alone leaves count unchanged.
     */
    public final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
        count = this.endIndex - this.startIndex + 1;
    }

    public final float getWidthSum() {
        return widthSum;
    }

    public final void setWidthSum(float widthSum) {
        this.widthSum = widthSum;
    }

    public final float getHeightSum() {
        return heightSum;
    }

    public final void setHeightSum(float heightSum) {
        this.heightSum = heightSum;
    }

    public final float getMaxHeight() {
        return maxHeight;
    }

    public final void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public final int getCount() {
        return count;
    }

    public final int getStartIndex() {
        return startIndex;
    }

    public final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public final LayoutRun getNext() {
        return next;
    }

    public final void setNext(LayoutRun next) {
        this.next = next;
    }

    public final float getWeight() {
        return weight;
    }

    public final void setWeight(float weight) {
        this.weight = weight;
    }

}
