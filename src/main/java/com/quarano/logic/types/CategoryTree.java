/*
 * Lists the direct child categories of a parent, read from the string set held in the
 * set_categories_tree variable. An entry matches when it ends with "|" plus the parent id: its
 * first field is the child id and its second is a tag id resolved through Type.getTag. For
 * example, "12|7|3" with parent "3" yields id 12 with tag 7. The results are sorted by ascending
 * tag order.
 */
package com.quarano.logic.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class CategoryTree {

    public final String parentId, id;
    public final Tag tag;

    private CategoryTree(String parentId, String id, Tag tag) {
        this.parentId = parentId;
        this.id = id;
        this.tag = tag;
    }

    public static CategoryTree[] get(String parentId) {
        Set<String> tree = (Set<String>) Type.getVariable("set_categories_tree").value;
        List<CategoryTree> results = new ArrayList<>();
        for (String c : tree) {
            // The leading pipe stops partial matches: "12|7|13" does not end with "|3", so it is
            // not a child of parent "3".
            if (c.endsWith("|" + parentId)) {
                String[] t = c.split("\\|");
                results.add(new CategoryTree(parentId, t[0], Type.getTag(t[1])));
            }
        }
        CategoryTree[] resultsArray = results.toArray(new CategoryTree[0]);
        Arrays.sort(resultsArray, new Comparator<CategoryTree>() {
            @Override
            public int compare(CategoryTree lhs, CategoryTree rhs) {
                // A negative value puts lhs first, so a tag with order 1 comes before one with
                // order 4.
                return lhs.tag.order - rhs.tag.order;
            }
        });
        return resultsArray;
    }
}
