// Stand-in for the host platform: the user service of a view (nothing here calls its members).
package kd.bos.service;

public interface IUserService {
}
