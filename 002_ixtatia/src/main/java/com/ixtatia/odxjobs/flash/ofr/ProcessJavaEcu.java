package com.ixtatia.odxjobs.flash.ofr;

import java.io.BufferedReader;
import java.io.File;

public class ProcessJavaEcu {

	ProcessBuilder pb;
	Process p;

	BufferedReader brInput ;
	BufferedReader brError ;

	
	/**
	 * Starts the jar in its deploy directory, then waits 3 s. A failed launch throws
	 * IllegalStateException; an interrupted wait is ignored.
	 */
	public void start() {
		try {
			pb = new ProcessBuilder( "java", "-jar",  "C:\\Users\\devuser\\Desktop\\ALLES\\locale\\eClIpSe_OFR_25_04_2019\\com.ixtatia.javaEcu.core\\deploy\\javaEcu\\Release\\runnable.jar").inheritIO();

			pb.directory(new File("C:\\Users\\devuser\\Desktop\\ALLES\\locale\\eClIpSe_OFR_25_04_2019\\com.ixtatia.javaEcu.core\\deploy\\javaEcu\\Release"));
			p = pb.start();

			Thread.sleep(3000);
		
		} catch (Exception e) {
			if (p == null) throw new IllegalStateException("unable to start the java ECU", e);
		}
	}
	
	
	/**
	 * Needs a successful start(). Polls every 100 ms until the process has exited.
	 */
	public void stop() {
		
		p.destroyForcibly();
		while (p.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
}
