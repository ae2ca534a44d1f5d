package albumstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The company's categories, tag trees, product lists, product details and filter options. Every
 * list is of the asking company's products; paged lists hold AlbumServer.PAGE_SIZE a page.
 */
public class CatalogueRoutes {

    public final AlbumServer mServer;

    public CatalogueRoutes(AlbumServer server) {
        mServer = server;
    }

    public void register() {
        route("category/getlistbycompanyid2", query -> categories(AlbumServer.intParam(query, "company_id", -1)));
        route("product/getlistbycategoryid", query -> AlbumServer.page(
                summaries(inCategory(AlbumServer.intParam(query, "category_id", -1))), page(query)));
        route("mapp/getroottags", query -> tags(query, tree(query.get("name"))));
        route("mapp/getlevel2tags", query -> tags(query, children(tree(query.get("name")), query.get("tag_name"))));
        route("mapp/getlevel3tags", query -> tags(query, children(children(tree(query.get("name")),
                query.get("tag_name")), query.get("tag_name2"))));
        // The plain, serial (全屋套系) and brand (入驻高端卖场) lists all hold the products that carry
        // every named tag; the screens name the level among the tags.
        for (String path : Arrays.asList("mapp/tvproducts4tags", "mapp/tvproducts4tagsserial", "mapp/tvproducts4tagsbrand")) {
            route(path, query -> AlbumServer.page(summaries(withTags(companyId(query),
                    AlbumServer.names(query.get("tag_names")), "")), page(query)));
        }
        route("frontend/selfproduct", query -> details(query));
        route("frontend/retailproduct", query -> details(query));
        route("mapp/products4factory", query -> AlbumServer.page(
                summaries(withTags(companyId(query), new ArrayList<String>(), "")), page(query)));
        route("mapp/gettags", query -> AlbumServer.wrap(200, "ok",
                "filtertags".equals(query.get("name")) ? mServer.mData.filters : new ArrayList<>()));
        // A bare array, unlike the wrapped lists above.
        route("mapp/searchbytags", query -> {
            List<AlbumData.Product> found = withTags(companyId(query), AlbumServer.names(query.get("filter")), query.get("name"));
            return AlbumServer.page(summaries(found), page(query)).get("data");
        });
    }

    /** Every catalogue route needs a token in force. */
    private void route(String path, final Query query) {
        mServer.route(path, (params, token) -> mServer.mAccount.signedIn(token)
                ? query.answer(params) : AccountRoutes.expired());
    }

    private interface Query {
        Object answer(Map<String, String> query);
    }

    private static int page(Map<String, String> query) {
        return AlbumServer.intParam(query, "page", 1);
    }

    private static int companyId(Map<String, String> query) {
        return AlbumServer.intParam(query, "company_id", -1);
    }

    private Map<String, Object> categories(int companyId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (AlbumData.Category category : mServer.mData.categories) {
            if (category.company_id == companyId) {
                list.add(tag(category.id, category.name, inCategory(category.id).size()));
            }
        }
        return AlbumServer.wrap(200, "ok", list);
    }

    private List<AlbumData.TagNode> tree(String name) {
        List<AlbumData.TagNode> tree = mServer.mData.tags.get(name);
        return tree == null ? Collections.<AlbumData.TagNode>emptyList() : tree;
    }

    private static List<AlbumData.TagNode> children(List<AlbumData.TagNode> level, String name) {
        for (AlbumData.TagNode node : level) {
            if (node.name.equals(name)) {
                return node.children;
            }
        }
        return Collections.emptyList();
    }

    /** The level's tags, each with the number of the company's products that carry it. */
    private Map<String, Object> tags(Map<String, String> query, List<AlbumData.TagNode> level) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < level.size(); i++) {
            String name = level.get(i).name;
            int count = withTags(companyId(query), Collections.singletonList(name), "").size();
            list.add(tag(Math.abs((query.get("name") + "/" + name).hashCode() % 100000), name, count));
        }
        return AlbumServer.wrap(200, "ok", list);
    }

    private static Map<String, Object> tag(int id, String name, int count) {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("id", id);
        tag.put("name", name);
        tag.put("count", count);
        return tag;
    }

    private List<AlbumData.Product> inCategory(int categoryId) {
        List<AlbumData.Product> list = new ArrayList<>();
        for (AlbumData.Product product : mServer.mData.products) {
            if (product.category_id != null && product.category_id == categoryId) {
                list.add(product);
            }
        }
        return list;
    }

    /** The company's products that carry every tag and whose name holds the keyword. */
    public List<AlbumData.Product> withTags(int companyId, List<String> tags, String keyword) {
        List<AlbumData.Product> list = new ArrayList<>();
        for (AlbumData.Product product : mServer.mData.products) {
            if (product.company_id == companyId && product.tags.containsAll(tags)
                    && (keyword == null || product.name.contains(keyword))) {
                list.add(product);
            }
        }
        return list;
    }

    private List<Map<String, Object>> summaries(List<AlbumData.Product> products) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (AlbumData.Product product : products) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", product.id);
            item.put("company_id", product.company_id);
            item.put("name", product.name);
            item.put("price", product.price);
            item.put("main_picture", mServer.url(picture(product, 0)));
            item.put("main_picture_big", mServer.url(picture(product, 0)));
            list.add(item);
        }
        return list;
    }

    private static String picture(AlbumData.Product product, int index) {
        return "images/product/" + product.id + (index == 0 ? "" : "-" + index) + ".png";
    }

    private Map<String, Object> details(Map<String, String> query) {
        int id = AlbumServer.intParam(query, "id", -1);
        for (AlbumData.Product product : mServer.mData.products) {
            if (product.id == id) {
                AlbumData.Company company = mServer.mAccount.findCompany(product.company_id);
                Map<String, Object> details = new LinkedHashMap<>();
                details.put("id", product.id);
                details.put("name", product.name);
                details.put("company_id", String.valueOf(product.company_id));
                details.put("main_picture", mServer.url(picture(product, 0)));
                details.put("images", Arrays.asList(mServer.url(picture(product, 1)), mServer.url(picture(product, 2))));
                details.put("places", company.places);
                details.put("ymtid", company.ymtid);
                details.put("variants", product.variants);
                details.put("qrcode", product.qrcode);
                details.put("video", mServer.url(product.video));
                return AlbumServer.wrap(200, "ok", details);
            }
        }
        return AlbumServer.wrap(404, "商品不存在", null);
    }
}
