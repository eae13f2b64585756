package com.ixtatia.odxjobs.common;

//advances the job progress in 250ms steps until stopped or the time is up
public class ProgressBar implements Runnable {
	int progressTime;
	float progressPercentEnd;
	float progressPercentBegin;
	boolean running;
	AbstractSingleEcuJob abstractSECUJob;
	/**
	 * The constructor starts the worker thread itself. progressTime is counted in seconds, four
	 * 250 ms steps each.
	 */
	public ProgressBar(int progressTime,float progressPercentEnd,float progressPercentBegin,AbstractSingleEcuJob abstractSECUJob){
		this.progressTime=progressTime;
		this.progressPercentEnd=progressPercentEnd;
		this.progressPercentBegin=progressPercentBegin;
		this.abstractSECUJob=abstractSECUJob;
		running=true;
		Thread t=new Thread(this);
		t.start();
	}
	public synchronized void stop(){
		if(running){
			running=false;
			abstractSECUJob.setProgress(progressPercentEnd);
		}
	}
	public void run(){
		int times=progressTime*4;
		// Example: progressTime 10, begin 20, end 60 gives 40 steps of 1.0. With progressTime 0
		// the loop is skipped and only the end value is set.
		float delta=(progressPercentEnd-progressPercentBegin)/times;
		for(int x=0;x<times;x++){
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {}
			// Check and step under the lock of stop, so no step lands after the end value.
			synchronized(this){
				if(!running)
					return;
				progressPercentBegin+=delta;
				abstractSECUJob.setProgress(progressPercentBegin);
			}
		}
		abstractSECUJob.setProgress(progressPercentEnd);
	}
}
