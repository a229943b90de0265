/*
 * Empty abstract Gun subtype; GunKind31 extends it without adding members.
 */
package weapon;

public abstract class ExtendedGun extends Gun {

}
