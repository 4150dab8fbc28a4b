/*
 * Runs a C2CRegisterTask through TaskCallable. There is no returnResult override, so a successful
 * call() returns null and a failure throws FailureException.
 */
package com.norvevia.c2c.extension.callable;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.task.C2CRegisterTask;

public class C2CRegisterCallable extends TaskCallable<Void> {

    public C2CRegisterCallable(IViewer iviewer) {
        C2CRegisterTask task = new C2CRegisterTask(iviewer);
        setTask(task);
    }
}
