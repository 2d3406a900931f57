package n3;

/**
 * Stand-in for the UI engine's reply type (a host, not rebuilt): a success with a value, "not
 * implemented", or an error with a code, message and details.
 */
public interface p_2 {
    void a(Object result);

    void b();

    void c(String code, String message, Object details);
}
