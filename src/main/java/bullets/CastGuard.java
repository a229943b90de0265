package bullets;

public abstract class CastGuard
{
    // Throws when the value is not null
    public static void requireNull(Object value)
    {
        // Null returns quietly; any non-null value raises ClassCastException, whatever its type.
        if (value != null)
        {
            throw new ClassCastException();
        }
    }

    // Hands the value on unchanged, as a checked cast whose type already fits
    public static <T> T cast(T value)
    {
        return value;
    }
}
