package d.c.b.c.w;

/**
 * Adds no members to d.c.b.c.o.e.a; it is only a separate subclass type.
 */
public class d_2 extends d.c.b.c.o.e.a {
}
