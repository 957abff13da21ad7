/*
 * Adapts one server to the plugin's node management, control, monitoring and OS interfaces,
 * talking to its baseboard controller over IPMI and, optionally, to the host operating system
 * through an inband command object. setNodeProperties stores the address, credentials, cipher
 * suite, timeout and inband settings, and connect then uses them to open both channels. Most
 * requests run asynchronously: they either build a handler from the event handler, the shared
 * executor and this object and call issueCommand, or forward to the executor's ipmi member, and
 * the outcome reaches the caller through handleEvent(result, exception). Features this platform
 * lacks answer at once through handleEvent with an exception instead of throwing. State shared
 * across calls includes the chosen power sampling period, the supported capabilities and the
 * cached power limit.
 */
package drametor;

import com.intel.dcm.infrastructure.security.Base64Utils;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.OSMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.InbandOSType;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;

import ni.idraclib.IdracCommandExecutor;
import ni.inband.InbandCommand;
import ni.inband.InbandCommandInstance;
import ni.snmplib.DellSNMPEventFilter;
import ni.snmplib.SnmpTrapParser;

public class DrameTorImpl implements NodeMgmt, NodeControl, NodeMonitoring, OSMgmt {

	/**
	 * Executor shared with every handler built below; its ipmi member holds the IPMI session that
	 * connect initialises and disconnect closes.
	 */
	public IdracCommandExecutor idracCommand;
	/**
	 * Passed with bmcIp to ipmi.init in connect; it is static and non-final, so a change affects
	 * every instance.
	 */
	public static String RMCP_PORT = "623";
	/**
	 * All start empty. An empty ipmiCipherSuite is neither AUTO nor an accepted suite number, so
	 * connect throws until setNodeProperties has run, which sets it to AUTO when the property is
	 * absent.
	 */
	public String bmcIp = "", userName = "", password = "", bmcKey = "", ipmiCipherSuite = "";
	/**
	 * IPMI timeout handed to ipmi.setTimeout in connect; setNodeProperties resets it to 3 when the
	 * property is absent and ignores values that are not positive.
	 */
	public int timeout = 3;
	/**
	 * Power sampling period in seconds; -1 means none is set, and getNodePowerMeasurement refuses
	 * to measure in that state.
	 */
	public int samplingPeriod = -1;
	/**
	 * Single-entry range used by setPowerSamplingPeriod to validate requests; the constructor
	 * fills the slot with a fresh SamplingPeriod.
	 */
	public SamplingPeriod[] samplingPeriods = new SamplingPeriod[1];
	/**
	 * Static and shared by every instance; getAvailableThermalSamplingPeriods hands out this same
	 * array instead of a copy.
	 */
	private static SamplingPeriod[] thermalSamplingPeriods = new SamplingPeriod[1];
	/**
	 * Stays null until assigned elsewhere; while null, getAvailableThermalSamplingPeriods reports
	 * that thermal monitoring is missing.
	 */
	public NodeCapabilities supportedCapabilities;
	/**
	 * Power limit cached on this object, -1 meaning none; disconnect resets it so a new session
	 * does not start with an old value.
	 */
	public int currentPowerLimit = -1;
	
	//inband command
	InbandCommand inbandCommand = null;
	
	/**
	 * The four inband fields below must all be non-empty for connect to build an inband command;
	 * setNodeProperties clears each one to empty when its property is absent.
	 */
	protected String inbandAddress = "";
	protected String inbandUser = "";
	protected String inbandPassword = "";
	// use InbandOSType.value() for more details! Check InbandOSType for available strings.
	protected String inbandOsType = ""; // use to create InbandOSType 
	/**
	 * Port handed to the inband command; it falls back to "22" when the property is absent.
	 */
	protected String inbandSshPort = "22";

	// fixed thermal sampling range: 1 to 3600 seconds
	static {
		// Fixed range reported for thermal sampling; setThermalSamplingPeriod does not check
		// against it.
		thermalSamplingPeriods[0] = new SamplingPeriod();
		thermalSamplingPeriods[0].minVal = 1;
		thermalSamplingPeriods[0].maxVal = 3600;
	}

	public DrameTorImpl() {
		// The executor exists from construction, but no session is set up until connect.
		idracCommand = new IdracCommandExecutor();
		
		samplingPeriods[0] = new SamplingPeriod();

	}

	/**
	 * Requires a prior successful setPowerSamplingPeriod; after removePowerSamplingPeriod or
	 * disconnect-free resets to -1, the failure goes to the handler rather than being thrown.
	 */
	@Override
	public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		if (samplingPeriod == -1) {
			nceh.handleEvent(null, new PluginOperationFailedException("The sampling period has not been set!"));
		} else {
			new Idrac6GetPowerHandler(nceh, this.idracCommand, this).issueCommand();
		}
	}

	@Override
	public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		new Idrac6GetThermalHandler(nceh, this.idracCommand, this).issueCommand();
	}

	@Override
	public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Always fails through the handler; only a null handler throws.
		nceh.handleEvent(null,
				new PluginOperationFailedException("This platform has no instantanous power!"));
	}

	@Override
	public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		new Idrac6GetPowerSamplingPeriodsHandler(nceh, this.idracCommand, this).issueCommand();
	}

	@Override
	public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Answers from cached state without a round trip to the node.
		if (supportedCapabilities != null
				&& supportedCapabilities.isCapabilitySupported(NodeCapabilityType.THERMAL)) {
			nceh.handleEvent(thermalSamplingPeriods, null);
		} else {
			nceh.handleEvent(null, new PluginOperationFailedException(
					"This platform has no thermal monitoring capability"));
		}
	}

	@Override
	public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// The constructor fills this slot, so this branch is reached only if the public array was
		// emptied or replaced from outside.
		if (samplingPeriods[0] == null) {
			nceh.handleEvent(null, new PluginOperationFailedException(
					"This platform has no available sampling periods"));
			return;
		}
		// Both bounds are inclusive; for a range of 1 to 60, a request of 30 is stored while 0 or
		// 61 fails through the handler and leaves the old period in place.
		if (samplingPeriod < samplingPeriods[0].minVal || samplingPeriod > samplingPeriods[0].maxVal) {
			nceh.handleEvent(null, new PluginOperationFailedException("The sampling period " + samplingPeriod
					+ "s is not supported!"));
		} else {
			this.samplingPeriod = samplingPeriod;
			nceh.handleEvent(null, null);
		}
	}

	@Override
	public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		// Restores the -1 sentinel, so the next getNodePowerMeasurement fails until a period is
		// set again.
		this.samplingPeriod = -1;
		nceh.handleEvent(null, null);
	}

	@Override
	public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		// Reports success without storing the period, since thermal sampling has a fixed range.
		nceh.handleEvent(null, null);
	}

	@Override
	public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		nceh.handleEvent(null, null);
	}

	@Override
	public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		nceh.handleEvent(null, new PluginOperationFailedException(
				"This platform has no the capability of getting power in correction time"));
	}

	@Override
	public void getNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		new Idrac6GetPolicyHandler(nceh, this.idracCommand, this).issueCommand();
	}

	@Override
	public void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// cp is dereferenced without a check, so callers must pass a non-null policy; only its
		// limit reaches the handler.
		new Idrac6SetPolicyHandler(nceh, this.idracCommand, this, cp.getLimit()).issueCommand();
	}

	@Override
	public void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		new Idrac6RemovePolicyHandler(nceh, this.idracCommand, this).issueCommand();
	}

	@Override
	public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Runs the same handler as removeNodePowerControlPolicy, as this node keeps a single
		// policy.
		new Idrac6RemovePolicyHandler(nceh, this.idracCommand, this).issueCommand();
	}

	@Override
	public void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Only the whole-platform domain has a handler; any other domain, null included, is
		// reported as unsupported.
		if (domainId != StatisticsDomainId.ENTIRE_PLATFORM) {
			unSupportFunction(nceh);
		} else {
			new Idrac6GetPowerDrawRangeHandler(nceh, this.idracCommand, this).issueCommand();
		}
	}

	@Override
	public void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		nceh.handleEvent(null, new PluginOperationFailedException(
				"The power draw range of this platform can't be set!"));
	}

	@Override
	public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException,
	PluginInitializationException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		// Order matters: the session target and timeout are set before authentication, and all of
		// IPMI setup comes before the inband channel and the connect handler.
		idracCommand.ipmi.init(bmcIp, RMCP_PORT);
		idracCommand.ipmi.setTimeout(timeout);

		// AUTO leaves suite selection to the ipmi layer; the listed numbers are passed explicitly;
		// anything else, including the empty default, throws before any inband work begins.
		if (ipmiCipherSuite.equalsIgnoreCase("AUTO")) {
			idracCommand.ipmi.setAuthenticationParams(bmcIp, userName, password, bmcKey);
		} else if (ipmiCipherSuite.equalsIgnoreCase("0") || ipmiCipherSuite.equalsIgnoreCase("1")
				|| ipmiCipherSuite.equalsIgnoreCase("2") || ipmiCipherSuite.equalsIgnoreCase("3")
				|| ipmiCipherSuite.equalsIgnoreCase("17")) {
			// parseInt cannot fail here because the string has just matched one of the listed
			// numeric literals.
			idracCommand.ipmi.setAuthenticationParams(bmcIp, userName, password, bmcKey,
					Integer.parseInt(ipmiCipherSuite));
		} else {
			throw new PluginIllegalArgumentException("Invalid ipmi sipher suite :" + ipmiCipherSuite);
		}
		
		// create inband
		if(inbandAddress.length()>0 && inbandUser.length()>0 && inbandPassword.length()>0 && inbandOsType.length()>0){
			// Matching is case-insensitive against each enum's value(); a string matching none
			// still creates an instance, with the UNKNOW type.
			InbandOSType osType = InbandOSType.UNKNOW;
			if(inbandOsType.equalsIgnoreCase(InbandOSType.WINDOWS.value())){
				osType = InbandOSType.WINDOWS;
			}else if(inbandOsType.equalsIgnoreCase(InbandOSType.LINUX.value())){
				osType = InbandOSType.LINUX;
			}else if(inbandOsType.equalsIgnoreCase(InbandOSType.XEN.value())){
				osType = InbandOSType.XEN;
			}else if(inbandOsType.equalsIgnoreCase(InbandOSType.ESX.value())){
				osType = InbandOSType.ESX;
			}
			
			inbandCommand = InbandCommandInstance.createInstance(osType, inbandAddress, inbandUser, inbandPassword);
			inbandCommand.setPort(inbandSshPort);
			// The inband connect reports to the same handler that later receives the connect
			// handler's result.
			inbandCommand.connect(nceh, false);
		}else{
			// Clearing it on reconnect drops an inband command from an earlier connect once the
			// inband settings become incomplete.
			inbandCommand = null;
		}
		
		
		new Idrac6ConnectHandler(nceh, this.idracCommand, this).issueCommand();

	}

	@Override
	public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		
		// The inband command is disconnected but the field keeps its reference; connect replaces
		// or clears it later.
		if(inbandCommand != null)
			inbandCommand.disconnect(nceh, false);
		
		this.currentPowerLimit = -1;
		idracCommand.ipmi.disconnect(nceh);
	}

	@Override
	public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		new Idrac6GetSysInfoHandler(nceh, this.idracCommand, this).issueCommand();
	}

	@Override
	public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		// Completes at once with no result or error, as all system info is gathered by
		// getNodeSysInfo.
		nceh.handleEvent(null, null);
	}

	@Override
	public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.setNodeEventsDestinationAddress(address, nceh);
	}

	@Override
	public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.clearNodeEventsDestinationAddress(nceh);
	}

	@Override
	public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.sendTestPlatformEvent(nceh);
	}

	@Override
	public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.registerOnEvents(eventTypes, nceh);
	}

	@Override
	public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.deregisterOnEvents(eventTypes, nceh);
	}

	@Override
	public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.getMeasurement(NodeCapabilityType.MONITORING_SEL_STATUS, nceh);
	}

	@Override
	public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.getMeasurement(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS, nceh);
	}

	@Override
	public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.setNodePowerOnOffStatus(systemStatus, isGraceful, nceh);

	}

	@Override
	public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException {
		// Rejects null raw data before any parsing.
		if (rawEvent == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		try {
			// Each raw event is first tried as an SNMP trap; traps from the enterprise recognised
			// by the vendor filter are dropped or wrapped here and never reach the IPMI parser.
			SnmpTrapParser parse = new SnmpTrapParser(rawEvent);
			if (DellSNMPEventFilter.isDellSNMPTrap(parse.getEnterpriseID())) {
				// Filtered traps yield null, which the caller receives as no event.
				if (DellSNMPEventFilter.dropTheTrap(parse.getEnterpriseID(), parse.getSpecificTrap())) {
					return null;
				} else {
					// The event is stamped with the local time, gets the custom severity and the
					// trap's agent address, and carries the whole raw trap Base64-encoded as its
					// payload.
					return new PlatformEventData(NodeCapabilityType.IDRAC_SNMP_EVENT, new Date(),
							SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()),
							Base64Utils.base64Encode(rawEvent));
				}
			}
		} catch (Exception e) {
			// Any exception in the block, including a parse failure or an address lookup failure,
			// yields null instead of an error.
			return null;
		}
		// Reached only when the trap parsed but came from another enterprise.
		return idracCommand.ipmi.parsePlatformEvent(rawEvent);

	}

	@Override
	public byte[] getNodeSNMPEngineID() {
		// No SNMP engine ID is reported for this platform.
		return null;
	}

	@Override
	public boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException,
	PluginInitializationException {
		// Becomes true if any setting differs from its stored value, telling the caller that the
		// node needs reconnecting; the method itself never reconnects.
		boolean ret = false;
		// Empty or null properties change nothing and report no change.
		if (nodeProperties == null || nodeProperties.size() == 0) {
			return false;
		}

		String newIp = "";
		// The BMC address is mandatory: without it the method throws after no field has been
		// touched, since this is the first step.
		if (nodeProperties.containsKey(EntityProperty.BMC_ADDRESS.toString())) {
			newIp = nodeProperties.getProperty(EntityProperty.BMC_ADDRESS.toString());
			if (newIp != null && !bmcIp.equals(newIp)) {
				ret = true;
			}
			// Stored and pushed to the executor even when unchanged, so the executor always ends
			// up holding the address given.
			bmcIp = newIp;
			idracCommand.setIPAddress(bmcIp);
		} else {
			throw new PluginIllegalArgumentException("BMC address should not be empty.");
		}

		String newUserName = "";
		if (nodeProperties.containsKey(EntityProperty.BMC_USER.toString())) {
			newUserName = nodeProperties.getProperty(EntityProperty.BMC_USER.toString());
			if (newUserName != null && !userName.equals(newUserName)) {
				userName = newUserName;
				ret = true;
			}
		} else {
			// An absent key clears the stored value and counts as a change only if something was
			// stored before.
			if (!userName.isEmpty()) {
				ret = true;
			}
			userName = newUserName;
		}

		String newPassWord = "";
		if (nodeProperties.containsKey(EntityProperty.BMC_PASSWORD.toString())) {
			newPassWord = nodeProperties.getProperty(EntityProperty.BMC_PASSWORD.toString());
			if (newPassWord != null && !password.equals(newPassWord)) {
				password = newPassWord;
				ret = true;
			}
		} else {
			if (!password.isEmpty()) {
				ret = true;
			}
			password = newPassWord;
		}

		String newBmcKey = "";
		if (nodeProperties.containsKey(EntityProperty.BMC_KEY.toString())) {
			newBmcKey = nodeProperties.getProperty(EntityProperty.BMC_KEY.toString());
			if (newBmcKey != null && !bmcKey.equals(newBmcKey)) {
				bmcKey = newBmcKey;
				ret = true;
			}
		} else {
			if (!bmcKey.isEmpty()) {
				ret = true;
			}
			bmcKey = newBmcKey;
		}

		String newIpmiCipherSuite = "";
		if (nodeProperties.containsKey(EntityProperty.IPMI_CIPHER_SUITE.toString())) {
			newIpmiCipherSuite = nodeProperties.getProperty(EntityProperty.IPMI_CIPHER_SUITE.toString());
			if (newIpmiCipherSuite != null && !ipmiCipherSuite.equals(newIpmiCipherSuite)) {
				ipmiCipherSuite = newIpmiCipherSuite;
				ret = true;
			}
		} else {
			// An absent key means AUTO; for example, a stored "3" with no key present becomes AUTO
			// and reports a change.
			if (ipmiCipherSuite == null || !ipmiCipherSuite.equalsIgnoreCase("AUTO")) {
				ret = true;
			}
			ipmiCipherSuite = "AUTO";
		}

		int newTimeout = 3;
		if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
			// A value that is not a number makes parseInt throw NumberFormatException; a
			// non-positive one such as "0" keeps the current timeout and reports no change.
			newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
			if (timeout != newTimeout && newTimeout > 0) {
				timeout = newTimeout;
				ret = true;
			}
		} else {
			if (this.timeout != newTimeout) {
				ret = true;
			}
			// An absent key restores the default of 3 seconds.
			timeout = newTimeout;
		}
		
		// inband
		String strAddress = nodeProperties.getProperty(EntityProperty.INBAND_ADDRESS.toString());
		if(strAddress != null){
			if(!strAddress.equals(this.inbandAddress)){
				this.inbandAddress = strAddress;
				ret = true;
			}
		}else {
			if(inbandAddress.length()>0){
				inbandAddress = "";
				ret = true;
			}
		}
		
		String strName = nodeProperties.getProperty(EntityProperty.INBAND_USERNAME.toString());
		if(strName!=null){
			if(!strName.equals(this.inbandUser)){
				this.inbandUser = strName;
				ret = true;
			}
		}else {
			if(inbandUser.length()>0){
				inbandUser = "";
				ret = true;
			}
		}
		
		String strPassword = nodeProperties.getProperty(EntityProperty.INBAND_PASSWORD.toString());
		if(strPassword!=null){
			if(!strPassword.equals(this.inbandPassword)){
				this.inbandPassword = strPassword;
				ret = true;
			}
		}else {
			if(inbandPassword.length()>0){
				inbandPassword = "";
				ret = true;
			}
		}
		
		String strOSType = nodeProperties.getProperty(EntityProperty.INBAND_OS_TYPE.toString());
		if(strOSType!=null){
			// OS type and SSH port are compared ignoring case, so a change in case alone keeps the
			// stored string and reports no change.
			if(!strOSType.equalsIgnoreCase(this.inbandOsType)){
				this.inbandOsType = strOSType;
				ret = true;
			}
		}else {
			if(inbandOsType.length()>0){
				inbandOsType = "";
				ret = true;
			}
		}
		
		String strSshPort = nodeProperties.getProperty(EntityProperty.INBAND_SSH_PORT.toString());
		if(strSshPort!=null){
			if(!strSshPort.equalsIgnoreCase(this.inbandSshPort)){
				this.inbandSshPort = strSshPort;
				ret = true;
			}
		}else {
			// An absent port goes back to "22", counting as a change only if another port was
			// stored.
			if(!inbandSshPort.equalsIgnoreCase("22")){
				inbandSshPort = "22";
				ret = true;
			}
		}
				
		return ret;
	}

	@Override
	public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		new Idrac6CapabilitiesHandler(nceh, this.idracCommand, this).issueCommand();

	}

	@Override
	public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		idracCommand.ipmi.recycleNodeEventResource(pefResource, nceh);
	}

	@Override
	public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress)
			throws PluginIllegalArgumentException {
		// The local address and handler go straight to the ipmi layer without a null check.
		idracCommand.ipmi.verifyEventRoute(localAddress, nceh);
	}

	@Override
	public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}

	/**
	 * Shared answer for features this node lacks; a null handler throws with no message, otherwise
	 * the failure goes to the handler.
	 */
	private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}

	@Override
	public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		// Each Ex method handles the whole-platform domain by delegating to its plain counterpart,
		// which then checks the handler for null.
		if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
			this.getNodePowerMeasurement(nceh);
		} else {
			unSupportFunction(nceh);
		}

	}

	@Override
	public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
			getAvailablePowerSamplingPeriods(nceh);
		} else if (domainId == StatisticsDomainId.INBAND) {
			// The inband domain gets a new local array each call, ranging from 1 to 3600 seconds,
			// rather than the power range field.
			SamplingPeriod[] samplingPeriods = new SamplingPeriod[1];
			samplingPeriods[0] = new SamplingPeriod();
			samplingPeriods[0].minVal = 1;
			samplingPeriods[0].maxVal = 3600;
			nceh.handleEvent(samplingPeriods, null);
		} else {
			unSupportFunction(nceh);
		}
	}

	@Override
	public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {

		if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
			this.setPowerSamplingPeriod(nceh, samplingPeriod);
		} else if(domainId == StatisticsDomainId.INBAND){
			// An inband period is acknowledged with true but is not stored, and samplingPeriod is
			// left as it was.
			nceh.handleEvent(true, null);
		} else {
			unSupportFunction(nceh);
		}
	}

	@Override
	public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
			this.removePowerSamplingPeriod(nceh);
		} else {
			unSupportFunction(nceh);
		}
	}

	@Override
	public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
			this.setNodePowerControlPolicy(nceh, cp);
		} else {
			unSupportFunction(nceh);
		}
	}

	@Override
	public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		if (domainId == StatisticsDomainId.ENTIRE_PLATFORM) {
			this.removeNodePowerControlPolicy(nceh);
		} else {
			unSupportFunction(nceh);
		}
	}

	@Override
	public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		new Idrac6GetNodeSensorMeasurementHandler(nceh, this.idracCommand, this).issueCommand();
	}

	@Override
	public void getEstimationData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		// The inband getters below depend on connect having built an inband command; without it
		// they report the missing capability through the handler.
		if (inbandCommand != null) {
			inbandCommand.getEstimationData(nceh);
		} else {
			nceh.handleEvent(null,
					new PluginOperationFailedException("This platform has no inband capability"));
		}
	}

	@Override
	public void getUtilizationData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (inbandCommand != null) {
			inbandCommand.getUtilizationData(nceh);
		} else {
			nceh.handleEvent(null,
					new PluginOperationFailedException("This platform has no inband capability"));
		}
	}

	@Override
	public void getDiskIOData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (inbandCommand != null) {
			inbandCommand.getDiskIOData(nceh);
		} else {
			nceh.handleEvent(null,
					new PluginOperationFailedException("This platform has no inband capability"));
		}
	}

	@Override
	public void getPerformanceData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if(nceh == null)
			throw new PluginIllegalArgumentException("event handler is null");
		
		if(inbandCommand != null){
			inbandCommand.getPerformanceData(nceh);
		}else{
			nceh.handleEvent(null,
					new PluginOperationFailedException("This platform has no inband capability"));
		}
	}

	@Override
	public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Power control goes straight to the ipmi layer rather than through a handler object.
		idracCommand.ipmi.executeNodePowerControl(option, nceh);
	}
	
	@Override
	public void getAllSensorData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Sensor data comes from the ipmi layer's SDR read.
		idracCommand.ipmi.getSDRData(nceh);
	}

    @Override
    public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // Built the same way as the other handler-based requests and given this object so it can
        // read shared state.
        new Idrac6GetNodeTempHealthSensorMeasurementHandler(nceh, this.idracCommand, this).issueCommand();
    }
    
    @Override
    public void getFanFailureMeasurement(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // Another handler-based request that takes the same executor and object as its siblings.
        new Idrac6GetFanFailureMeasurementHandler(nceh, this.idracCommand, this).issueCommand();
    }
    
    @Override
	public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if(nceh == null)
			throw new PluginIllegalArgumentException("event handler is null");
		// Health data is read over IPMI only and does not need the inband channel.
		idracCommand.ipmi.getGenericHealthData(nceh);
	}
    
    @Override
	public void getSmartData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if(nceh == null)
			throw new PluginIllegalArgumentException("event handler is null");
		
		// SMART data comes over the inband channel only, so it fails through the handler if
		// connect did not create one.
		if(inbandCommand != null){
			inbandCommand.getSmartData(nceh);
		}else{
			nceh.handleEvent(null,
					new PluginOperationFailedException("This platform has no inband capability"));
		}
	}
}
