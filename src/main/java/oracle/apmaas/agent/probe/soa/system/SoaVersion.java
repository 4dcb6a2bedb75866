/*
 * Detects SOA 12 once, at class initialization, by probing for marker classes.
 */
package oracle.apmaas.agent.probe.soa.system;

public class SoaVersion {
	
	public static final boolean isSOA12;

	static {
		boolean _soa12 = false;
		try {
			// Both the class and its onMessage(XMLRecord) method must resolve. Any missing piece
			// throws and leaves the flag false.
			Class cls = Class.forName("oracle.integration.platform.blocks.adapter.fw.jca.mdb.AdapterServiceMDB");			
			cls.getMethod("onMessage", Class.forName("oracle.tip.adapter.api.record.XMLRecord"));
			_soa12 = true;
		} catch (ThreadDeath td) {
			throw td;
		} catch (Throwable e) {
			//ignore
		}
		
		// also treat the presence of a second marker class as SOA 12
		try {
			Class.forName("oracle.fabric.blocks.event.BusinessEventProcessor2");
			_soa12 = true;
		} catch (ThreadDeath td) {
			throw td;
		} catch (Throwable e) {
			//ignore
		}
		// The blank final is assigned exactly once, after both probes. Either probe succeeding is
		// enough to make it true.
		isSOA12 = _soa12;
	}
}
