public final class NumberTruncator {
    public double value;
    public NumberTruncator(double v) {
        this.value=v;
        
        
    }
    /**
     * Truncates toward zero. 14.0 gives 14, 1.0E7 gives 10000000, and -2.5 gives -2.
     */
    public final int intPart() {
        return (int)this.value;
       
    }
}
