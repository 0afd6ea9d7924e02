/*
 * One generic step: work takes a T and returns a T.
 */
package kd.bos.inte.service.tc.frm.execute;

/**
 * @Description  该类应实现为无状态方法，否则线程不安全
 */
public interface Executor<T> {

    public T work(T t);

}
