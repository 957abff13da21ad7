/*
 * Steps of setting a power cap: read state, enable capping, set budget.
 */
package drametor;

enum SetPolicyPhase
{
    GetPowerCapState,
    EnablePowerCap,
    SetPowerBudget
}
