public final class NumberTruncator {
    public double value;
    public NumberTruncator(double v) {
        this.value=v;
        
        
    }
    /**
     * Truncates toward zero. 14.0 gives "14.0", cut to "14", and -2.5 gives -2.
     */
    public final int intPart() {
        String input=Double.toString(this.value);
        // integer part taken from the decimal string form
        String output=input.substring(0,input.indexOf('.'));
        int temp=Integer.parseInt(output,10);return temp;
       
    }
}
