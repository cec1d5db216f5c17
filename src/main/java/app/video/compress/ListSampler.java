/*
 * Static list helpers, each returning a new ArrayList.
 */
package app.video.compress;

import java.util.ArrayList;
import java.util.List;

public class ListSampler {
    public ListSampler() {
    }

    public static <E> ArrayList<E> takeEvery(List<E> list, int n) {
        int l = list.size();
        ArrayList result = new ArrayList();

        for(int i = 0; i < l; ++i) {
            // Keeps the indexes divisible by n, so n = 3 on seven items keeps 0, 3 and 6; n = 0
            // throws on a non-empty list.
            if(i % n == 0) {
                result.add(list.get(i));
            }
        }

        return result;
    }

    public static <E> ArrayList<E> repeatEach(List<E> list, int n) {
        int l = list.size();
        ArrayList result = new ArrayList();

        for(int i = 0; i < l; ++i) {
            // [a, b] with n = 2 gives [a, a, b, b]; an n of zero or less gives an empty list.
            for(int j = 0; j < n; ++j) {
                result.add(list.get(i));
            }
        }

        return result;
    }
}
