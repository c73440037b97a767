/**
 * Stand-in for the decoder of the strings that the code keeps hidden: decode returns its input
 * unchanged, so every hidden string, resource names included, stays as written in the code.
 */
public final class StringDecoder {

    public final String decode(String s) {
        return s;
    }
}
