package engine;

public class SoundChannel {
}
