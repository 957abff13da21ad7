package drametor;

/**
 * The get-policy steps in order; GetPowerBudget runs only when capping is active.
 */
enum GetPolicyPhase
{
    /**
     * Always the first step; its answer decides whether the budget step runs.
     */
    GetPowerCappingState,
    GetPowerBudget
}
