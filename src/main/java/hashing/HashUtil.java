package hashing;

/** One step of a data-class hashCode: adds the string's hash, then multiplies. */
public final class HashUtil {
    public static int mixHash(String s, int acc, int mul) {
        return (acc + s.hashCode()) * mul;
    }
}
