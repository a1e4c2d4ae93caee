package com.bytedance.common.utility.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    //默认0
    private AtomicInteger counter = new AtomicInteger();
    private String namePrefix;
    private boolean daemon;


    public NamedThreadFactory(String namePrefix, boolean daemon) {
        this.namePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at 0 and is incremented before use, so the first thread is named
        // "prefix-1", then "prefix-2".
        int threadNo = counter.incrementAndGet();
        Thread t = new Thread(r,namePrefix +"-" +threadNo);

        // Only the non-daemon case normalizes the priority; with daemon true the thread is marked
        // daemon and keeps the priority it inherited from its creator.
        if(!daemon){
            if(t.isDaemon()){
                t.setDaemon(false);
            }
            if(t.getPriority() != Thread.NORM_PRIORITY){
                t.setPriority(Thread.NORM_PRIORITY);
            }
        } else {
            t.setDaemon(true);
        }

        return t;
    }


}
