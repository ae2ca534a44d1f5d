package albumstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Login by device, the company and its employees, and the phone's binding of a TV.
 */
public class AccountRoutes {

    /** The token request's status while a device is not bound: neither ok, logged out nor expired. */
    public static final int NOT_BOUND = 300;
    public static final int TOKEN_EXPIRED = 120;

    public final AlbumServer mServer;

    public AccountRoutes(AlbumServer server) {
        mServer = server;
    }

    public void register() {
        mServer.route("app/appquery4token", (query, token) -> token(query.get("device_id")));
        mServer.route("app/applogout", (query, token) -> logout(query.get("device_id")));
        mServer.route("frontend/retailcompany", (query, token) -> signedIn(token)
                ? company(AlbumServer.intParam(query, "id", -1)) : expired());
        mServer.route("employee/getlistfortv", (query, token) -> signedIn(token)
                ? employees(AlbumServer.intParam(query, "company_id", -1)) : expired());
    }

    /** What the phone does after scanning: binds the device to the company, with a new token. */
    public String bind(String deviceId, int companyId) {
        if (deviceId == null || deviceId.isEmpty() || findCompany(companyId) == null) {
            return "绑定失败：设备或公司不存在";
        }
        AlbumData.Device device = findDevice(deviceId);
        if (device == null) {
            device = new AlbumData.Device();
            device.device_id = deviceId;
            mServer.mData.devices.add(device);
        }
        device.company_id = companyId;
        device.revoked = false;
        device.token = UUID.randomUUID().toString();
        return "绑定成功";
    }

    /** True when the token header names a binding in force; the app answers 120 otherwise. */
    public boolean signedIn(String token) {
        for (AlbumData.Device device : mServer.mData.devices) {
            if (!device.revoked && device.token != null && device.token.equals(token)) {
                return true;
            }
        }
        return false;
    }

    public static Map<String, Object> expired() {
        return AlbumServer.wrap(TOKEN_EXPIRED, "登录已过期", null);
    }

    private Map<String, Object> token(String deviceId) {
        AlbumData.Device device = findDevice(deviceId);
        if (device == null) {
            return AlbumServer.wrap(NOT_BOUND, "设备未绑定", null);
        }
        if (device.revoked) {
            return AlbumServer.wrap(400, "设备已退出登录", null);
        }
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("ok", true);
        token.put("token", device.token);
        token.put("jwt_token", device.token);
        token.put("company_id", device.company_id);
        return AlbumServer.wrap(200, "ok", token);
    }

    private Map<String, Object> logout(String deviceId) {
        AlbumData.Device device = findDevice(deviceId);
        if (device == null) {
            return AlbumServer.wrap(NOT_BOUND, "设备未绑定", null);
        }
        mServer.mData.devices.remove(device);
        return AlbumServer.wrap(200, "ok", null);
    }

    private Map<String, Object> company(int companyId) {
        AlbumData.Company company = findCompany(companyId);
        if (company == null) {
            return AlbumServer.wrap(404, "公司不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", company.id);
        data.put("company_id", company.company_id);
        data.put("name", company.name);
        data.put("deadline", company.deadline);
        return AlbumServer.wrap(200, "ok", data);
    }

    private Map<String, Object> employees(int companyId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (AlbumData.Employee employee : mServer.mData.employees) {
            if (employee.company_id == companyId) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", String.valueOf(employee.id));
                item.put("name", employee.name);
                item.put("headimgurl", mServer.url(employee.headimgurl));
                list.add(item);
            }
        }
        return AlbumServer.wrap(200, "ok", list);
    }

    public AlbumData.Device findDevice(String deviceId) {
        for (AlbumData.Device device : mServer.mData.devices) {
            if (device.device_id.equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    public AlbumData.Company findCompany(int companyId) {
        for (AlbumData.Company company : mServer.mData.companies) {
            if (company.companyId() == companyId) {
                return company;
            }
        }
        return null;
    }
}
