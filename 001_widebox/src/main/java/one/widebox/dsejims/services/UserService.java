/*
 * Declares user persistence operations: save, find by id, staff id or login id, list by example,
 * delete, and backfill missing login ids.
 */
package one.widebox.dsejims.services;

import java.util.List;

import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.examples.UserExample;

public interface UserService {

    void saveOrUpdate(User user);

    User findUser(Long id);

    List<User> listUser(UserExample example);

    boolean deleteUser(Long id);

    User findUserByStaffId(String staffId);

    User findUserByLoginId(String loginId);

    void updateLoginId();

}
