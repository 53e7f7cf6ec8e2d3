/*
 * Request-scoped JSF bean for the system monitoring page that, after construction, loads the node,
 * granularity and all samples through the base class. The page's getters then read from that
 * snapshot. Current-value getters look up samples by fixed names, and chart getters pair
 * historical series with a Y maximum and pass them to getChart, each with its own PNG file name at
 * 800 by 350.
 */
package com.hp.ov.activator.jsf.selfmonitor;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.ActivationQueueSize;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.ActivationThread;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.Memory;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.RrdData;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.TotalJobs;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.UserSessions;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.WorkerThread;

import java.util.HashMap;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

import org.primefaces.model.StreamedContent;

@ManagedBean
@RequestScoped
public class SystemMonitorManager extends SelfMonitorManager {
	private static final long serialVersionUID = 3301492996759941588L;

	@Override
	@PostConstruct
	public void init() {
		super.init();
	}

	/**
	 * Returns a new Memory with used set to 0 instead of null when there is no heap sample.
	 */
	public Memory getCurrentHeapMemory() {
		Memory mem = (Memory) getCurrentStateElement("heap memory (bytes)");
		if (mem == null) {
			mem = new Memory();
			mem.setUsed(0);
		}
		return mem;
	}

	public Memory getCurrentNonHeapMemory() {
		Memory mem = (Memory) getCurrentStateElement("non heap memory (bytes)");
		if (mem == null) {
			mem = new Memory();
			mem.setUsed(0);
		}
		return mem;
	}

	public String getCurrentHeapMemoryPercentImageName() {
		return getPercentImageName(getCurrentHeapMemory().getPercentUsed());
	}

	public String getCurrentNonHeapMemoryPercentImageName() {
		return getPercentImageName(getCurrentNonHeapMemory().getPercentUsed());
	}

	/**
	 * Maps a fraction used to an image name: 0.47 gives "04", 0.05 gives "00", and 1 or more gives
	 * "10".
	 */
	private String getPercentImageName(float percentUsed) {
		return (percentUsed < 1F) ? "0" + Float.valueOf((percentUsed * 10F)).intValue() : "10";
	}

	public StreamedContent getMemoryCartesianModel() {
		HashMap<String, RrdData[]> map = new HashMap<String, RrdData[]>();
		long max = 0;
		// Without a known heap maximum, the axis tops out at 250 Mb.
		float maxMb = 250;

		Memory mem = getCurrentHeapMemory();
		max = mem.getMaximum();
		if (max > 0) {
			// Integer division happens before the float assignment: 536870912 bytes gives 512.
			maxMb = max / 1024 / 1024;
		}

		// Both series are converted from bytes to Mb to match the axis.
		map.put(MsgHandler.getString("1598", "Heap"), toMb(getHistoricalStateElement("heap memory (bytes)")));
		map.put(MsgHandler.getString("1599", "Non Heap"), toMb(getHistoricalStateElement("non heap memory (bytes)")));

		return getChart(map, MsgHandler.getString("1600", "Historical Heap/Non Heap Memory Usage (Mb)"),
				MsgHandler.getString("1601", "Memory Usage (Mb)"), maxMb, "memchart.png", 800, 350);
	}

	/**
	 * Divides each value by 1024 twice; clone copies only the array, so the RrdData objects
	 * themselves are updated.
	 */
	private RrdData[] toMb(RrdData data[]) {
		RrdData output[] = null;
		if (data != null) {
			output = data.clone();
			for (RrdData e : output) {
				e.setValue(e.getValue() / 1024F / 1024F);
			}
		}
		return output;
	}

	public WorkerThread getCurrentWorkerThread() {
		return (WorkerThread) getCurrentStateElement("worker threads");
	}

	public StreamedContent getWtCartesianModel() {
		HashMap<String, RrdData[]> map = new HashMap<String, RrdData[]>();
		WorkerThread wt = getCurrentWorkerThread();
		map.put(MsgHandler.getString("1604", "Worker Threads"), getHistoricalStateElement("worker threads"));
		// The axis top is the current maximum thread count, or 0 when there is no current sample.
		return getChart(map, MsgHandler.getString("1605", "Historical Worker Threads"),
				MsgHandler.getString("1604", "Worker Threads"), ((wt == null) ? 0 : wt.getMaxThreads()), "wtchart.png",
				800, 350);
	}

	public ActivationThread getCurrentActivationThread() {
		return (ActivationThread) getCurrentStateElement("activation threads");
	}

	public StreamedContent getAtCartesianModel() {
		HashMap<String, RrdData[]> map = new HashMap<String, RrdData[]>();
		ActivationThread at = getCurrentActivationThread();

		map.put(MsgHandler.getString("1606", "Activation Threads"), getHistoricalStateElement("activation threads"));

		// Uses 10 as the axis top when the allowed maximum is missing or not positive.
		return getChart(
				map,
				MsgHandler.getString("1607", "Historical Activation Threads"),
				MsgHandler.getString("1606", "Activation Threads"),
				((at == null || at.getMaximumAllowed() <= 0) ? 10 : at.getMaximumAllowed()), "atchart.png", 800, 350);
	}

	public ActivationQueueSize getCurrentActivationQueueSize() {
		return (ActivationQueueSize) getCurrentStateElement("activation queue size");
	}

	public StreamedContent getAqsCartesianModel() {
		HashMap<String, RrdData[]> map = new HashMap<String, RrdData[]>();
		RrdData aqs[] = getHistoricalStateElement("activation queue size");

		float max = 0;
		map.put(MsgHandler.getString("1608", "Activation Queue"), aqs);
		// The axis top is the largest observed queue size, truncated to an int, plus 10: a peak of
		// 7.6 gives 17.
		if (aqs != null) {
			for (RrdData d : aqs) {
				max = Math.max(max, d.getValue());
			}
		}

		return getChart(map, MsgHandler.getString("1609", "Historical Activation Queue"),
				MsgHandler.getString("1608", "Activation Queue"), Float.valueOf(max).intValue() + 10, "aqschart.png", 800, 350);
	}

	public TotalJobs getCurrentTotalJobs() {
		return (TotalJobs) getCurrentStateElement("total jobs");
	}

	public StreamedContent getTotalJobsCartesianModel() {
		HashMap<String, RrdData[]> map = new HashMap<String, RrdData[]>();
		TotalJobs tj = getCurrentTotalJobs();

		map.put(MsgHandler.getString("757", "Total Jobs"), getHistoricalStateElement("total jobs"));

		// The axis top is the current maximum work list length, or 0 when there is no current
		// sample.
		return getChart(map, MsgHandler.getString("1610", "Historical Total Jobs"),
				MsgHandler.getString("757", "Total Jobs"), ((tj == null) ? 0 : tj.getMaxWorkListLength()), "tjchart.png", 800, 350);
	}

	public UserSessions getCurrentUserSessions() {
		return (UserSessions) getCurrentStateElement("wfm user sessions");
	}

	public StreamedContent getUserSessionsCartesianModel() {
		HashMap<String, RrdData[]> map = new HashMap<String, RrdData[]>();
		RrdData us[] = getHistoricalStateElement("wfm user sessions");

		float max = 0;
		map.put(MsgHandler.getString("1611", "User Sessions"), us);
		// Uses the same headroom rule as the activation queue chart: the peak session count plus
		// 10.
		if (us != null) {
			for (RrdData d : us) {
				max = Math.max(max, d.getValue());
			}
		}

		return getChart(map, MsgHandler.getString("1612", "Historical User Sessions"),
				MsgHandler.getString("1611", "User Sessions"), Float.valueOf(max).intValue() + 10, "uschart.png", 800,
				350);
	}

}
