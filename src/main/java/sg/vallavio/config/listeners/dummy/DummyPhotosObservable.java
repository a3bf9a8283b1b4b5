/*
 * Supplies fixed test photo albums in the same observable shape that callers of live data use. The
 * constructor builds three sample albums once and then gives each id a random selection of them.
 * create hands that map to subscribers through a BehaviorSubject, so anyone who subscribes later
 * still receives it.
 */
package sg.vallavio.config.listeners.dummy;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;

public class DummyPhotosObservable {
    /**
     * Maps each id to its album list. It is filled once in the constructor and handed out by
     * create as is.
     */
    private final Map<String, List<PhotoAlbum>> data;

    public DummyPhotosObservable(final List<String> ids) {
        final List<PhotoAlbum> albums = generateTestAlbums();
        data = new HashMap<String, List<PhotoAlbum>>();
        // A duplicate id overwrites the earlier entry, so the map keeps one album list per
        // distinct id.
        for (String id : ids) {
            data.put(id, getRandomAlbums(albums));
        }
    }

    /**
     * Picks albums at random with replacement, so one album can appear more than once in a list.
     * An empty album list makes nextInt(0) throw IllegalArgumentException.
     */
    private List<PhotoAlbum> getRandomAlbums(final List<PhotoAlbum> albums) {
        final Random random = new Random();
        final List<PhotoAlbum> albumList = new ArrayList<PhotoAlbum>();
        for (int i = 0; i < random.nextInt(5) + 1; i++) {
            albumList.add(albums.get(random.nextInt(albums.size())));
        }
        return albumList;
    }

    /**
     * Builds photos named photo0 up to photo(size-1), all sharing the same two URLs. A size of
     * zero or less gives an empty list.
     */
    public List<Photo> generateTestPhotos(final int size) throws MalformedURLException {
        final List<Photo> photos = new ArrayList<Photo>();
        for (int i = 0; i < size; i++) {
            photos.add(new Photo("photo" + i, "photodescription" + i,
                    new URL("http://lorempixel.com/800/600/animals/"), new URL("http://broadcaster.example")));
        }
        return photos;
    }

    public List<PhotoAlbum> generateTestAlbums() {
        final List<PhotoAlbum> list = new ArrayList<PhotoAlbum>();

        // The three albums hold 10, 8 and 12 photos. If a MalformedURLException occurs, it is
        // printed and the list keeps only the albums added before it.
        try {
            list.add(new PhotoAlbum("photoalbum1", "title1", "description1",
                    generateTestPhotos(10), new URL("http://lorempixel.com/800/600/animals/"), new URL("http://broadcaster.example")));
            list.add(new PhotoAlbum("photoalbum2", "title2", "description2",
                    generateTestPhotos(8), new URL("http://lorempixel.com/800/600/animals/"), new URL("http://broadcaster.example")));
            list.add(new PhotoAlbum("photoalbum3", "title3", "description3",
                    generateTestPhotos(12), new URL("http://lorempixel.com/800/600/animals/"), new URL("http://broadcaster.example")));
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Observable<Map<String, List<PhotoAlbum>>> create(final Context context, final LoaderManager loaderManager) {
        // The subject starts with null and then receives the data. The filter keeps a null map
        // from ever reaching subscribers.
        final BehaviorSubject<Map<String, List<PhotoAlbum>>> subject = BehaviorSubject.create(
                (Map<String, List<PhotoAlbum>>) null);
        subject.onNext(data);
        return subject.filter(new Func1<Map<String, List<PhotoAlbum>>, Boolean>() {
            @Override
            public Boolean call(final Map<String, List<PhotoAlbum>> stringListMap) {
                return stringListMap != null;
            }
        });
    }
}
