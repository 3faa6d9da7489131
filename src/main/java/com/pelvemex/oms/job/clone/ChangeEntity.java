/*
 * Holds a before-and-after pair of one value of any type, set once in the constructor and only
 * read afterwards.
 */
package com.pelvemex.oms.job.clone;

/**
 * One changed item: its value before and after the change.
 */
public class ChangeEntity<T> {

  private T oldValue;
  private T newValue;

  public ChangeEntity(T oldValue, T newValue) {
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public T getOldValue() {
    return oldValue;
  }

  public T getNewValue() {
    return newValue;
  }

}
