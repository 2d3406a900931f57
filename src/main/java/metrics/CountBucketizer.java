package metrics;

public final class CountBucketizer {

    // Example: 0 gives "zero", 1 and 9 give "lt_10", 10 and 100 give "10_100", and 101 gives
    // "gt_100".
    public static String toBucket(int count) {
        // Negative counts also give "zero".
        return count <= 0 ? "zero" : count < 10 ? "lt_10" : count <= 100 ? "10_100" : "gt_100";
    }

    private CountBucketizer() {
    }
}
