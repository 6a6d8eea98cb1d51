/*
 * Chooses the duplicate-check implementation from the transport settings. Any RV, AMI RV or RV JMS
 * arguments select the RV class; only when all three are absent and AS session arguments exist is
 * the AS class chosen. Each call creates a fresh instance by reflection.
 */
package COM.TIBCO.hawk.event;

public class DuplicateEventServiceCheckFactory {
	private static DuplicateEventServiceCheckFactory instance;

	public static synchronized DuplicateEventServiceCheckFactory getInstance() {
		if (instance == null) {
			instance = new DuplicateEventServiceCheckFactory();
		}

		return instance;
	}
	
	public DuplicateEventServiceCheck newProvider(Settings config) throws Exception{

		String clsNm = null;	
		if(config.getRvSessionArgs()==null && config.getAmiRvSessionArgs()==null && config.getRvJMSTransportArgs()==null){
		   	if(config.getASSessionArgs() != null){
			  clsNm = "COM.TIBCO.hawk.event.tibas.ASDuplicateEventServiceCheck";
			}
		}else{	  
			clsNm = "COM.TIBCO.hawk.event.tibrv.RVDuplicateEventServiceCheck";
		}
		
		return (DuplicateEventServiceCheck) Class.forName(clsNm).newInstance();
	}

}
