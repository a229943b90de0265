package cinematic;

public class Cinematic
{
}
