package s;

/** Login step (1 mobile, 2 password, 3 sign up) to the 0-based branch index. */
public final class f_2 {
    public static int b(int step) {
        return step - 1;
    }
}
