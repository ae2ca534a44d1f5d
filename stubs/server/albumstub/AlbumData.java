package albumstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The album stand-in's data, read from stubs/album-data.json. Field names follow the file.
 */
public class AlbumData {
    public List<Company> companies;
    public List<Device> devices = new ArrayList<>();
    public List<Employee> employees;
    public List<Category> categories;
    /** Tag trees by name (spacetags, styletags, leveltags): level 1, 2 and 3 nodes. */
    public Map<String, List<TagNode>> tags;
    /** Filter options as the app reads them: a name with "values" as "a,b" or "children". */
    public List<Map<String, Object>> filters;
    public List<Product> products;
    /** Downloadable files by path, with their length in bytes. */
    public Map<String, Integer> files;

    public static class Company {
        public int id;
        public int company_id;
        public String name;
        /** Epoch seconds, as text. */
        public String deadline;
        public List<String> places;
        public int ymtid;

        /** The id the app sends as company_id: company_id, or id where that is 0. */
        public int companyId() {
            return company_id != 0 ? company_id : id;
        }
    }

    /** A TV bound to a company by a phone that scanned its QR code. */
    public static class Device {
        public String device_id;
        public int company_id;
        public String token;
        /** A binding the company withdrew: the token request answers 400. */
        public boolean revoked;
    }

    public static class Employee {
        public int id;
        public int company_id;
        public String name;
        public String headimgurl;
    }

    /** One of a company's own categories (卖场自营). */
    public static class Category {
        public int id;
        public int company_id;
        public String name;
    }

    public static class TagNode {
        public String name;
        public List<TagNode> children = new ArrayList<>();
    }

    public static class Sku {
        public String name;
        public String value;
        public String price;
    }

    public static class Product {
        public int id;
        public int company_id;
        public String name;
        public String price;
        /** Set for products in one of the company's own categories. */
        public Integer category_id;
        public List<String> tags = new ArrayList<>();
        public List<Sku> variants = new ArrayList<>();
        public String qrcode;
        public String video;
    }
}
