// Stand-in for the host platform: the time service of a view (nothing here calls its members).
package kd.bos.service;

public interface ITimeService {
}
