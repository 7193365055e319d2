package d.c.b.c.w;

/**
 * Adds no members to d.c.b.c.o.b_2; it is only a separate subclass type.
 */
public class e extends d.c.b.c.o.b_2 {
}
