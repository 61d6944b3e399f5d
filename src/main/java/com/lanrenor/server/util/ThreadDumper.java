package com.lanrenor.server.util;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.controller.DirectoryStructure;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a dump of all the threads of the server into a file of the global
 * logs folder, CVP_HOME/VXMLServer/logs/ThreadDumps.
 */
public final class ThreadDumper {

	/** The command that writes a dump. */
	private static final String START = "start";

	private static final String DUMP_FOLDER = "ThreadDumps";

	private ThreadDumper() {
	}

	/**
	 * @param command "start" to write a dump.
	 * @param reason Why the dump is taken; written at the head of the dump.
	 * @param time The time of the dump, in milliseconds.
	 * @return What was done: the file written, or the error.
	 */
	public static String execute(String command, String reason, long time) {
		// Any other command, null included, writes nothing and only returns the message.
		if (!START.equals(command)) {
			return "Unknown thread dump command '" + command + "'.";
		}
		File folder = new File(DirectoryStructure.getInstance().getGlobalLoggerLogsDirectory(DUMP_FOLDER));
		// The folder is tested first because mkdirs also returns false when the folder already
		// exists, which would otherwise be reported as a failure.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return "Could not create the thread dump folder " + folder + '.';
		}
		// The milliseconds in the name keep dumps taken within the same second apart. Two dumps
		// with the same time write the same file, and the later one replaces the earlier.
		File file = new File(folder, "threaddump_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date(time)) + ".txt");
		String newLine = System.lineSeparator();
		try (Writer writer = new FileWriter(file)) {
			writer.write("Thread dump at " + new Date(time) + ", reason: " + reason + newLine);
			// Locked monitors and synchronizers are requested, but only each thread's state, the
			// lock it waits on and its frames are written.
			for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
				writer.write(newLine + '"' + info.getThreadName() + "\" Id=" + info.getThreadId() + ' '
						+ info.getThreadState());
				if (info.getLockName() != null) {
					writer.write(" on " + info.getLockName());
				}
				if (info.getLockOwnerName() != null) {
					writer.write(" owned by \"" + info.getLockOwnerName() + "\" Id=" + info.getLockOwnerId());
				}
				writer.write(newLine);
				for (StackTraceElement frame : info.getStackTrace()) {
					writer.write("\tat " + frame + newLine);
				}
			}
		} catch (IOException e) {
			// The failure is traced and returned rather than thrown, so the caller always gets a
			// message back.
			SvcMgrUtil.trace("HANDLED_EXCEPTION", "Could not write the thread dump " + file + ": " + e);
			return "Could not write the thread dump " + file + ": " + e.getMessage();
		}
		return "Threads dumped to " + file;
	}
}
