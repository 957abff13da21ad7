package drametor;

/**
 * The system information steps in order; the chassis service tag and blade form factor are read on
 * blades only.
 */
enum GetSysInfoPhase
{
    GET_MAC_ADDRESS,
    GET_USER_DEFINED_TAG,
    GET_SYSTEM_GUID,
    GET_SERVICE_TAG,
    /**
     * This step and the next are skipped on systems that are not blades.
     */
    GET_CHASSIS_SERVICE_TAG,
    GET_BLADE_FORM_FACTOR,
    GET_PLATFORM_MODEL_NAME,
    GET_MNG_CONSOLE_URL,
    GET_ASSET_TAG
}
