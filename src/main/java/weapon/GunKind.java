/*
 * Empty abstract Gun subtype; GunKind27 extends it without adding members.
 */
package weapon;

public abstract class GunKind extends Gun {
}
