/*
 * Implements the user service by passing each call to the shared Dao, and the staff id and login
 * id lookups filter on one equality criterion. updateLoginId is the only method with its own
 * logic: it backfills missing login ids from Staff records.
 */
package one.widebox.dsejims.services;

import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.isNull;

import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.examples.UserExample;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;

public class UserServiceImpl implements UserService {

    @Inject
    private Dao dao;

    @Inject
    private PasswordService passwordService;

    @Override
    public void saveOrUpdate(User user) {
        dao.saveOrUpdate(user);
    }

    @Override
    public User findUser(Long id) {
        return dao.findById(User.class, id);
    }

    @Override
    public List<User> listUser(UserExample example) {
        return dao.list(User.class, example);
    }

    @Override
    public boolean deleteUser(Long id) {
        return dao.delete(User.class, id);
    }

    @Override
    public User findUserByStaffId(String staffId) {
        return dao.find(User.class, Arrays.asList(eq("staffId", staffId)));
    }

    @Override
    public User findUserByLoginId(String loginId) {
        return dao.find(User.class, Arrays.asList(eq("loginId", loginId)));
    }

    @Override
    public void updateLoginId() {
        // Each user with a null loginId gets the loginId of the Staff row whose id is its staffId,
        // and is saved one by one. If that Staff loginId is null, the user stays null and is
        // selected again on the next call.
        List<User> users = dao.list(User.class, Arrays.asList(isNull("loginId")));
        for (User user : users) {
            Staff staff = dao.findById(Staff.class, user.getStaffId());
            user.setLoginId(staff.getLoginId());
            dao.saveOrUpdate(user);
        }
    }

}
