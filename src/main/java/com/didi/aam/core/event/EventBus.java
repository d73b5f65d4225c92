/*
 * Posts go through a serialized publish subject, so posts from several threads reach subscribers
 * one at a time.
 */
package com.didi.aam.core.event;

import rx.Observable;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线(用于分发业务中的交互事件)
 */
public class EventBus {

  private final Subject subject;

  public EventBus() {
    this.subject = new SerializedSubject<>(rx.subjects.PublishSubject.create());
  }

  public void post(Object event) {
    subject.onNext(event);
  }

  public <T> Observable<T> observe(Class<T> eventClass) {
    // Delivers only events posted after subscribing, including instances of subclasses of
    // eventClass.
    return subject.ofType(eventClass);
  }
  
}
