package app.valsavia;

/**
 * Stand-in for the analytics upload under the name ValsaVia uses for it: the same Analytics
 * stand-in (events are dropped).
 */
public class AdditiveObjectManager extends Analytics {
}
