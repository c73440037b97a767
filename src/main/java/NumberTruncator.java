public final class NumberTruncator {
    public double value;
    public NumberTruncator(double v) {
        this.value=v;
        
        
    }
    /**
     * Truncates toward zero. 14.0 gives 14, 1.0E7 gives 10000000, and -2.5 gives -2.
     */
    public final int intPart() {
        // The cast keeps the integer part. The decimal string form switches to exponent notation
        // from 1.0E7.
        int temp=(int)this.value;return temp;
       
    }
}
