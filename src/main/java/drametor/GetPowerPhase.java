package drametor;

/**
 * Firmware 1.50 or later reads the power set in one step; older firmware reads minimum, maximum
 * and average in turn.
 */
enum GetPowerPhase
{
    PHASE_GET_POWER_SET,
    /**
     * Firmware before 1.50 runs these three steps in the order declared.
     */
    PHASE_GET_MIN_POWER,
    PHASE_GET_MAX_POWER,
    PHASE_GET_AVG_POWER
}
