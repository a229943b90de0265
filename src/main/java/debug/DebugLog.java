package debug;

/**
 * The debug log under the name LightningBoltPool and LeaderboardScreen use: debug.Logger's
 * log(String) (inherited).
 */
public class DebugLog extends Logger {
}
