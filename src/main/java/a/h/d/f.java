package a.h.d;

/**
 * A remote input of a notification action; the app reads none of its members.
 */
public class f {
}
