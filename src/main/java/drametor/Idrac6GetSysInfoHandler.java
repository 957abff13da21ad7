/*
 * Collects a node's system information from an iDRAC6 controller through a chain of asynchronous
 * requests, all answered by handleEvent. issueCommand fills the fixed firmware and model fields
 * from the system type and then asks for the MAC address. Each handleEvent branch stores its part
 * in the shared NodeSysInfo, sets phase to the next step and issues that request with this handler
 * as callback. The order is MAC address, user-defined tag, system GUID, service tag, then chassis
 * service tag and blade form factor for blades only, then the paged platform model name, the paged
 * management console URL and the asset tag. After the asset tag the user callback receives the
 * filled NodeSysInfo; an exception or invalid response passes the error to the callback, and no
 * further request is issued.
 */
package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.UnsupportedEncodingException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;
import ni.idraclib.IdracSystemType;
import ni.ipmilib.utils.ByteArrayUtil;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class Idrac6GetSysInfoHandler extends IdracHandlerBase
{
    /**
     * Used only for its bmcIp, which prefixes every log message.
     */
    DrameTorImpl pluginInstance;
    /**
     * Result object, created anew by each issueCommand and filled one field at a time as responses
     * arrive.
     */
    NodeSysInfo nodeSysInfo;
    /**
     * Current step of the chain. handleEvent switches on it to know how to read a response, so
     * each branch sets it before issuing the next request.
     */
    GetSysInfoPhase phase;
    /**
     * Set only for the 11G blade system type; it routes the chain through the chassis service tag
     * and blade form factor steps.
     */
    boolean isBlade = false;
    /**
     * Block number for the paged model-name and URL requests. Each response must echo it in
     * data[1]. It is reset to 0 between the two paged queries.
     */
    byte setSelector = 0;
    /**
     * Total model-name length from data[3] of block 0, read unsigned, so 0 to 255.
     */
    int modelNameLen = 0;
    /**
     * Buffer of modelNameLen bytes; block 0 fills offsets 0 to 13, block n of 1 or more fills from
     * offset 14 + 16(n-1).
     */
    byte[] modelNameByte = null;
    /**
     * URL length from data[3] of block 0; negative values are rejected, so it lies in 0 to 127.
     */
    int urlLength = 0;
    byte[] urlByte = null;
    /**
     * Next write position in urlByte, which is also the count of URL bytes received so far.
     */
    byte urlByteIndex = 0;
    /**
     * Constructor used when there is a callback required on completion.
     * @param userCallback callback to be called when operation is complete
     * @param commandExecutor
     * @param pluginInstance
     */
    public Idrac6GetSysInfoHandler(NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor, DrameTorImpl pluginInstance)
    {
        super(userCallback, commandExecutor);
        this.pluginInstance = pluginInstance;
    }

	public void issueCommand() throws PluginIllegalArgumentException {
		// A new object per call, so fields from an earlier run do not carry over.
		nodeSysInfo = new NodeSysInfo();
		
    	// Make the call to get firmware information
        nodeSysInfo.nodeFirmwareVer = commandExecutor.getVersionInfoStr();
        nodeSysInfo.mngFirmwareType = "iDRAC6";

        // Any other system type matches neither branch and leaves the descriptive fields unset.
        if (commandExecutor.getSystemType() == IdracSystemType.DELL_11G_MONOLITHIC)
        {
            nodeSysInfo.nodeDesc = "iDRAC 6 Monolithic Server";
            nodeSysInfo.iDracType = "IDRAC6_MONOLITHIC";
            // The trailing space separates this prefix from the model name appended in the
            // GET_PLATFORM_MODEL_NAME step.
            nodeSysInfo.deviceModel = "Dell iDRAC 11G monolithic ";
            nodeSysInfo.deviceType = "Server";
        }
        else if (commandExecutor.getSystemType() == IdracSystemType.DELL_11G_BLADE)
        {
            nodeSysInfo.nodeDesc = "iDRAC 6 Blade Server";
            nodeSysInfo.iDracType = "IDRAC6_BLADE";
            nodeSysInfo.deviceModel = "Dell iDRAC 11G blade ";
            nodeSysInfo.deviceType = "Blade";
            isBlade = true;
        }

        // Hands the executor the base model now; it is updated again once the full model name has
        // been read.
        commandExecutor.setModel(nodeSysInfo.deviceModel);

        // Start the query chain with the MAC address
        phase = GetSysInfoPhase.GET_MAC_ADDRESS;
        // These are reset so a repeated call starts model-name and URL paging from the first block.
        setSelector = 0;
        modelNameLen = 0;
        urlByteIndex = 0;
        // The answer re-enters handleEvent with phase GET_MAC_ADDRESS.
        commandExecutor.ipmi.getMacAddress(this);
    }
    
    @Override
    /**
     * Handle the response from an iDRAC command.
     * 
     * @param response command specific object
     * @param e If not null, there was an exception, otherwise the operation was completed
     */
    public int handleEvent(Object response, Throwable e)
    {
        // Exception thrown during the iDRAC command
        if (e != null)
        {  
            // A failed request ends the chain here; no later step is issued.
            PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
            scheduleUserCallback(userCallback, null, e);
            return 0;
        }

        // Did we get a response?
        if (response == null)
        {
            // A missing response ends the chain as a failure too.
            PluginOperationFailedException pe = new PluginOperationFailedException("Invalid response data for idrac command");
            PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + pe.toString());
            scheduleUserCallback(userCallback, null, pe);
            return 0;
        }
        
        switch (this.phase)
        {
            // Last step. The payload must start with 0x11, data[1] gives the tag length and the
            // tag starts at data[2]. Example: {0x11, 5, 'A', 'B', 'C', 0, 0} gives tagLen min(5,
            // 5) = 5; the scan stops at the zero at index 3, giving "ABC".
            case GET_ASSET_TAG:
            {
                IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
                byte[] data = ipmiPayloadRes.getAddData();
                if (data == null || data.length < 2 || data[0] != (byte)0x11)
                {
                    PluginOperationFailedException ex = new PluginOperationFailedException("Invalid response data for service tag command");
                    PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                    scheduleUserCallback(userCallback, null, ex);
                }
                else
                {
                    try {
                        // A zero or negative length leaves iDracTag unset, and the chain still
                        // reports success.
                        if (data[1] > 0)
                        {
                            // Clips the declared length to the bytes actually present, so a length
                            // larger than the payload copies only what arrived.
                            byte tagLen = (byte)Math.min(data[1], data.length - 2);
                            byte[] assetTag = new byte[tagLen];
                            ByteArrayUtil.copyByteArrayToArray(data, 2, assetTag, 0, tagLen);
                            int len = 0;
                            // Stops at the first zero byte, so any padding after the tag is
                            // dropped.
                            for (len = 0; len < assetTag.length && assetTag[len] != 0; len++);
                            this.nodeSysInfo.iDracTag = new String(assetTag, 0, len, "US-ASCII");
                        }
					} catch (Exception e1) {
						PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e1.toString());
						scheduleUserCallback(userCallback, null, e1);
					}
                    scheduleUserCallback(userCallback, nodeSysInfo, null);
                }
                break;
            }
            case GET_MAC_ADDRESS:
            {
            	// This step's response is a String, not an IPMI payload.
            	this.nodeSysInfo.nodeMacAddress = (String)response;
            	phase = GetSysInfoPhase.GET_USER_DEFINED_TAG;
            	commandExecutor.ipmi.getFruProductAssetTag(this);
            	break;
            }
            case GET_USER_DEFINED_TAG:
            {
            	// This step's response is also a String.
            	this.nodeSysInfo.userDefinedTag = (String)response;
            	phase = GetSysInfoPhase.GET_SYSTEM_GUID;
            	commandExecutor.ipmi.getSystemGuid(this);
            	break;
            }
            case GET_SYSTEM_GUID:
            {
            	String systemGuid = (String)response;
            	// A null or empty GUID leaves systemGuid unset, and the chain continues.
            	if(systemGuid != null && systemGuid.length()>0){
            		this.nodeSysInfo.systemGuid = systemGuid;            		
            	}
            	// Make the request to get the system service tag
                try
                {
                	// The phase is set before the call because the response may arrive through
                	// handleEvent at any point after it.
                	phase = GetSysInfoPhase.GET_SERVICE_TAG;
                    commandExecutor.getSystemServiceTag(this);
                }
                catch (Exception e1)
                {
                    // If we go here, something went wrong with starting the operation
                    PluginLogger.error("Get node system info failed with exception: " + e1.getMessage());
                    scheduleUserCallback(userCallback, null, e1);
                    break;
                }
            	break;
            }
            case GET_SERVICE_TAG:
            {
                IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
                byte[] data = ipmiPayloadRes.getAddData();
                // Accepts 2 to 9 bytes only, so at most 7 service-tag characters follow the two
                // header bytes.
                if (data == null || data.length >9 || data.length < 2 || data[0] != (byte)0x11)
                {
                    PluginOperationFailedException ex = new PluginOperationFailedException("Invalid response data for service tag command");
                    PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                    scheduleUserCallback(userCallback, null, ex);
                    return 0;
                }
                try {
                	if(data[1] > 0){
	                	// Uses the same clipping and zero-stop rules as the asset tag step.
	                	byte tagLen = (byte)Math.min(data[1], data.length - 2);
	                	byte[] serviceTag = new byte[tagLen];
	                	ByteArrayUtil.copyByteArrayToArray(data, 2, serviceTag, 0, tagLen);
	                	int len = 0;
	    				for (len = 0; len < serviceTag.length && serviceTag[len] != 0; len++);
	            		this.nodeSysInfo.nodePlatformId = new String(serviceTag, 0, len, "US-ASCII");
	            		// The service tag is also copied to assetTag; the final asset-tag step
	            		// writes iDracTag instead.
	            		this.nodeSysInfo.assetTag = this.nodeSysInfo.nodePlatformId;
                	}
                	
                	// Blades first fetch chassis data; monolithic servers go straight to the model
                	// name.
                	if(isBlade){
                		phase = GetSysInfoPhase.GET_CHASSIS_SERVICE_TAG;
                        commandExecutor.getChassisServiceTag(this);
                	}else{
                		phase = GetSysInfoPhase.GET_PLATFORM_MODEL_NAME;
                    	// setSelector is 0 here, so the model name starts at block 0.
                    	commandExecutor.getPlatformModelName(setSelector,this);
                	}
                } catch (Exception e1) {
                	PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e1.toString());
                    scheduleUserCallback(userCallback, null, e1);
                    break;
                }
                break;
            }
            case GET_CHASSIS_SERVICE_TAG:
            {
                IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
                byte[] data = ipmiPayloadRes.getAddData();
                // Same 2-to-9-byte limit as the service tag.
                if (data == null || data.length >9 || data.length < 2 || data[0] != (byte)0x11)
                {
                    PluginOperationFailedException ex = new PluginOperationFailedException("Invalid response data for chassis service tag command");
                    PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                    scheduleUserCallback(userCallback, null, ex);
                    return 0;
                }
                try {
                	if(data[1] > 0){
	                	byte tagLen = (byte)Math.min(data[1], data.length - 2);
	                	byte[] chassisServiceTag = new byte[tagLen];
	                	ByteArrayUtil.copyByteArrayToArray(data, 2, chassisServiceTag, 0, tagLen);
	                	int len = 0;
	    				for (len = 0; len < chassisServiceTag.length && chassisServiceTag[len] != 0; len++);
	            		this.nodeSysInfo.bladeChassisServiceTag = new String(chassisServiceTag, 0, len, "US-ASCII");
                	}
                	
                	// Blades continue with the form factor before the model name.
                	phase = GetSysInfoPhase.GET_BLADE_FORM_FACTOR;
                	commandExecutor.getBladeInfo(this);
                } catch (Exception e2) {
                	PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e2.toString());
                    scheduleUserCallback(userCallback, null, e2);
                }
                break;
            }
            case GET_BLADE_FORM_FACTOR:
            {
            	IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
                byte[] data = ipmiPayloadRes.getAddData();
                // The form factor is read from data[8], so at least 9 bytes are required.
                if (data == null || data.length < 9 || data[0] != (byte)0x11)
                {
                    PluginOperationFailedException ex = new PluginOperationFailedException("Invalid response data for blade info command");
                    PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                    scheduleUserCallback(userCallback, null, ex);
                    return 0;
                }
                // Stores the raw byte without interpretation.
                this.nodeSysInfo.bladeFormFactor = data[8];
                
                phase = GetSysInfoPhase.GET_PLATFORM_MODEL_NAME;
                try {
					commandExecutor.getPlatformModelName(setSelector,this);
				} catch (Exception e2) {
					PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e2.toString());
                    scheduleUserCallback(userCallback, null, e2);
				}
                break;
            }
            case GET_PLATFORM_MODEL_NAME:
            {
            	IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
                byte[] data = ipmiPayloadRes.getAddData();
                // Block 0 needs at least 4 bytes because the length is in data[3]; later blocks
                // need only the 2 header bytes.
                if (data == null || data.length < 2 || (this.setSelector == 0 && data.length < 4))
                {
                    PluginOperationFailedException ex = new PluginOperationFailedException("Invalid response data for platform model name command");
                    PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                    scheduleUserCallback(userCallback, null, ex);
                    break;
                }
                // A response for a different block than requested aborts the chain.
                if(this.setSelector != data[1]){
                	PluginOperationFailedException ex = new PluginOperationFailedException("the set selector is not expected, expected set selector:" + this.setSelector + ", gotten set selector:" + data[1]);
                	PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                    scheduleUserCallback(userCallback, null, ex);
                    break;
                }
                try {
                	if(this.setSelector == 0){
                    	// Masked to read the length as unsigned.
                    	this.modelNameLen = data[3] & 0x00FF;
                    	this.modelNameByte = new byte[modelNameLen];
                    	// Block 0 carries up to 14 name bytes, starting at data[4]; the offset
                    	// term 16*setSelector is 0 here.
                    	for(int i=0; i<14 && i<modelNameLen && i+4 < data.length; i++){
                    		this.modelNameByte[i+16*this.setSelector] = data[i+4];
                    	}
                    }else{
                    	// Block n carries up to 16 bytes from data[2], written at 14 + 16(n-1).
                    	// Example with length 40: block 1 fills 14 to 29 and block 2 fills 30 to
                    	// 39, since its limit is 40 - 16 - 14 = 10.
                    	for(int i=0; i<16 && i<this.modelNameLen - 16*(this.setSelector-1) - 14 && i+2 < data.length; i++){
                    		this.modelNameByte[i+16*(this.setSelector-1) + 14] = data[i+2];
                    	}
                    }
                	// After block n, 14 + 16n bytes are covered. Example with length 40: n=0
                	// covers 14 and n=1 covers 30, so both continue; n=2 covers 46 ≥ 40, so
                	// reading finishes.
                	if(this.modelNameLen <= this.setSelector*16 + 14){
                		// The trimmed name is appended to the base model prefix set in
                		// issueCommand.
                		this.nodeSysInfo.deviceModel += new String(this.modelNameByte, 0, modelNameLen, "US-ASCII").trim();
                		commandExecutor.setModel(this.nodeSysInfo.deviceModel);
                		// Reset so the URL paging starts at block 0.
                		this.setSelector = 0;
                		phase = GetSysInfoPhase.GET_MNG_CONSOLE_URL;
                		commandExecutor.getMngConsoleURL(this.setSelector, this);
                	}else{
                		// More name bytes remain, so the next block is requested.
                		this.setSelector++;
                		commandExecutor.getPlatformModelName(this.setSelector,this);
                	}

				} catch (Exception e3) {
					PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + e3.toString());
                    scheduleUserCallback(userCallback, null, e3);
				}
                break;
            }
            case GET_MNG_CONSOLE_URL:
            {
            	IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
                byte[] data = ipmiPayloadRes.getAddData();
                // Uses the same header rules as the model name: 4 bytes for block 0, 2 for later
                // blocks.
                if (data == null || data.length < 2 || (this.setSelector == 0 && data.length < 4))
                {
                    PluginOperationFailedException ex = new PluginOperationFailedException("Invalid response data for management console URL command");
                    PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                    scheduleUserCallback(userCallback, null, ex);
                    break;
                }
                if(this.setSelector != data[1]){
                	PluginOperationFailedException ex = new PluginOperationFailedException("the set selector is not expected, expected set selector:" + this.setSelector + ", gotten set selector:" + data[1]);
                	PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                    scheduleUserCallback(userCallback, null, ex);
                    break;
                }
                if(this.setSelector == 0){
                	// The low nibble of data[2] holds the encoding; only 0 is accepted.
                	final byte encoding = (byte)(data[2] & 0x0F);
                	if(encoding != 0){
                		PluginOperationFailedException ex = new PluginOperationFailedException("current encoding is not supported: " + encoding);
                    	PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                        scheduleUserCallback(userCallback, null, ex);
                        break;
                	}
                	// data[3] is a signed byte, so a length above 127 reads as negative and is
                	// rejected.
                	if(data[3] < 0){
                		PluginOperationFailedException ex = new PluginOperationFailedException("Invalid URL length in management console URL response: " + data[3]);
                    	PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + ex.toString());
                        scheduleUserCallback(userCallback, null, ex);
                        break;
                	}
                	this.urlLength = data[3];
                	this.urlByte = new byte[urlLength];
                	// Block 0 copies from data[4], bounded by both the payload size and the URL
                	// length.
                	while(this.urlByteIndex < data.length - 4 && this.urlByteIndex < this.urlLength){
                		this.urlByte[this.urlByteIndex] = data[this.urlByteIndex + 4];
                		this.urlByteIndex++;
                	}
                }else{
                	// Later blocks copy from data[2] onward until the URL length is reached.
                	for(int i=2; i<data.length && this.urlByteIndex < this.urlLength; i++){
                		this.urlByte[this.urlByteIndex] = data[i];
                		this.urlByteIndex++;
                	}
                }
                // Example: with urlLength 30, a 20-byte block 0 yields 16 bytes and an 18-byte
                // block 1 yields the remaining 14, so no third block is requested.
                if(this.urlByteIndex < this.urlLength){
                	this.setSelector++;
                	try {
						commandExecutor.getMngConsoleURL(this.setSelector, this);
					} catch (PluginIllegalArgumentException e1) {
						PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + e1.toString());
	                    scheduleUserCallback(userCallback, null, e1);
	                    break;
					}
                }else{
                	// A zero length leaves mngConsoleURL unset, and the chain still moves on.
                	if(this.urlLength > 0){
                		try {
							this.nodeSysInfo.mngConsoleURL = new String(this.urlByte, 0, this.urlLength, "US-ASCII");
						} catch (UnsupportedEncodingException e1) {
							PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + e1.toString());
		                    scheduleUserCallback(userCallback, null, e1);
		                    break;
						}
                	}
                	// The asset tag is the final request; its branch delivers the result.
                	phase = GetSysInfoPhase.GET_ASSET_TAG;
                	try {
						commandExecutor.getSystemAssertTag(this);
					} catch (PluginIllegalArgumentException e1) {
						PluginLogger.error("[" + pluginInstance.bmcIp + "], excetion: " + e1.toString());
	                    scheduleUserCallback(userCallback, null, e1);
					}
                }
                break;
            }
        }
        // Always returns 0; outcomes reach the caller only through the user callback.
        return 0;
    }
}
