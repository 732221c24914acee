/*
 * A Binder holding one service object, fixed at construction, which getService returns.
 */
package com.fenrono.iran.amardig;

import android.os.Binder;

public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
