// Stand-in for the app's backend (which can't be had): an in-memory HTTP server speaking the
// paths of shared/SERVER.md and the added screen contracts, started in-process by tests and the start command.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/** In-memory replacement of the app's backend. All state is public for tests; lock on the server to read it while requests run. */
public final class ReplacementServer {

    /** A stored record: its JSON fields as strings. */
    public static class Rec extends LinkedHashMap<String, String> {
        public Rec set(String k, String v) {
            put(k, v == null ? "" : v);
            return this;
        }

        /** The field, or "" when absent. */
        public String s(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }
    }

    public static final class User extends Rec {
        public String id() {
            return s("id_users");
        }

        public String token() {
            return s("token");
        }
    }

    public static final class Work extends Rec {
        public String id() {
            return s("id_rabota");
        }
    }

    static final String[] W_KEYS = {"id_rabota", "title", "oplata", "info", "time_start", "time_end", "city_id", "city_ru",
            "region_ru", "unique_id", "category_id", "category", "id_users", "status", "lat", "lng", "quickly", "currency",
            "views", "type", "executor_id", "executor_rating_ins", "customer_rating_ins", "adres", "date_ins"};
    static final String[] U_KEYS = {"id_users", "first_name", "last_name", "country_id", "region_id", "city_id", "region_ru",
            "city_ru", "dob", "info", "education", "citizenship", "previous_conviction", "email", "phone_number", "vk_id",
            "driver_license", "driver_category", "personal_transport", "follow", "last_activity", "date_reg",
            "work_category_id", "small_avatar"};
    static final String[] INFO_KEYS = {"id_users", "first_name", "last_name", "country_id", "country_ru", "region_id",
            "region_ru", "city_id", "city_ru", "area_ru", "phone_number", "cc_phone_number", "email", "confirmed_email", "info",
            "follow", "dob", "citizenship", "education", "driver_license", "driver_category", "personal_transport",
            "previous_conviction", "big_avatar", "small_avatar", "vk_id", "work_category_id", "work_subcategory_id",
            "work_category", "work_subcategory"};
    /** User fields a client may set (registration, update_users). */
    static final String[] PROFILE = {"first_name", "last_name", "email", "phone_number", "cc_phone_number", "country_id",
            "region_id", "city_id", "info", "dob", "citizenship", "education", "personal_transport", "driver_category",
            "driver_license", "previous_conviction", "work_category_id", "work_subcategory_id", "follow"};
    /** Work fields a client may set (work_insert, work_edit). */
    static final String[] WORK_FIELDS = {"title", "info", "oplata", "currency", "category_id", "city_id", "time_start",
            "time_end", "quickly", "type", "lat", "lng", "adres"};
    static final String[] CATEGORIES = {"", "Строительство и ремонт", "Грузоперевозки", "Курьерские услуги", "Уборка",
            "Ремонт техники", "Компьютерная помощь", "Красота и здоровье", "Обучение и репетиторство", "Дизайн",
            "Фото и видео", "Мероприятия", "Сад и огород", "Уход за животными", "Няни и сиделки", "Авторемонт",
            "Юридическая помощь", "Тексты и переводы", "Разное"};
    /** The app's subcategories (assets/adres.sqlite), by subcategory_id. */
    static final String[] SUBCATEGORIES = {"", "Отделочные работы", "Сантехника", "Электрика", "Переезды",
            "Доставка мебели", "Вывоз мусора", "Доставка документов", "Доставка продуктов", "Уборка квартир", "Мытьё окон",
            "Генеральная уборка", "Бытовая техника", "Телефоны и планшеты", "Настройка компьютера", "Установка программ",
            "Настройка интернета", "Парикмахерские услуги", "Маникюр", "Массаж", "Школьные предметы", "Иностранные языки",
            "Музыка", "Логотипы", "Дизайн интерьера", "Фотосъёмка", "Видеосъёмка", "Монтаж видео", "Ведущие",
            "Организация праздников", "Уход за садом", "Покос травы", "Выгул собак", "Передержка", "Груминг", "Няни",
            "Сиделки", "Шиномонтаж", "Ремонт двигателя", "Кузовной ремонт", "Консультации", "Составление документов",
            "Копирайтинг", "Переводы", "Редактура", "Мелкие поручения", "Помощь по хозяйству"};
    static final Map<String, String> COUNTRIES = new HashMap<>();

    static {
        String[] c = {"1", "Россия", "2", "Украина", "3", "Беларусь", "4", "Казахстан", "6", "Армения", "18", "Узбекистан"};
        for (int i = 0; i < c.length; i += 2) COUNTRIES.put(c[i], c[i + 1]);
    }

    static final byte[] PLACEHOLDER = Json.png(0x6d8fb5, 48);

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Work> works = new LinkedHashMap<>();
    /** {id, id_rabota, id_users, value, date_ins} */
    public final List<Rec> applications = new ArrayList<>();
    /** {id_comments, id_rabota, id_users, comment, date_ins, status} */
    public final List<Rec> comments = new ArrayList<>();
    /** {id_dialogs, id_rabota, id_users, message, date_ins, viewed_customer, viewed_executor} */
    public final List<Rec> messages = new ArrayList<>();
    /** {id, thread (the user whose thread it is), id_users (author; "0" = developer), message, date_ins} */
    public final List<Rec> feedback = new ArrayList<>();
    /** {id, id_rabota, id_users (author), rated, score, recall, date_ins} */
    public final List<Rec> ratings = new ArrayList<>();
    /** {id, id_users, url} */
    public final List<Rec> portfolio = new ArrayList<>();
    /** {kind (user, dialogs, comment), ...request fields, date_ins} */
    public final List<Rec> reports = new ArrayList<>();
    /** {id_users, id_rabota, lat, lng, date_ins} */
    public final List<Rec> coordinates = new ArrayList<>();
    /** error_insert: {id_users, error, stage, date_ins} */
    public final List<Rec> errors = new ArrayList<>();
    /** reviews_insert: {id_users, message, date_ins} */
    public final List<Rec> reviews = new ArrayList<>();
    /** Mail sent: {to, kind (password, activation, delete), text, code, date_ins} */
    public final List<Rec> outbox = new ArrayList<>();
    /** {title, response} */
    public final List<Rec> instructions = new ArrayList<>();
    /** {city_id, city_ru, country_id, region_id, region_ru, area_ru, lat, lng} */
    public final List<Rec> cities = new ArrayList<>();
    /** Notice events: {stream, user, date_ins, ...item fields}; streams dialogs, executor_app, customer_app, customer_comments, feedback. */
    public final List<Rec> events = new ArrayList<>();
    /** user id -> bookmarked work ids / user ids; user id -> alert texts. */
    public final Map<String, List<String>> bookmarkedWorks = new HashMap<>();
    public final Map<String, List<String>> bookmarkedUsers = new HashMap<>();
    public final Map<String, List<String>> alerts = new HashMap<>();
    /** Served images by path (/img/...); any other /img/ path gets the placeholder PNG. */
    public final Map<String, byte[]> images = new HashMap<>();
    public volatile String statusApp = "1";
    public volatile String message = "";
    public volatile String messageVersion = "0";
    /** When set, get_main_info and the search paths answer error 10. */
    public volatile boolean blockedVersion;

    private final Map<String, Integer> seq = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long lastEvent;
    private long lastCursor;
    private HttpServer http;
    private ExecutorService pool;
    private String address;

    private ReplacementServer() {
        seq.put("works", 1000);
        seq.put("cities", 3000000);
        addCityRec("1", "Москва", "1", "1053480", "Московская область", "", "55.7558", "37.6173");
        addCityRec("2", "Санкт-Петербург", "1", "1045244", "Ленинградская область", "", "59.9386", "30.3141");
        addCityRec("10", "Химки", "1", "1053480", "Московская область", "городской округ Химки", "55.8970", "37.4297");
        addCityRec("99", "Новосибирск", "1", "1143518", "Новосибирская область", "", "55.0302", "82.9204");
        addCityRec("314", "Киев", "2", "1002000", "Киевская область", "", "50.4501", "30.5234");
        addCityRec("280", "Харьков", "2", "1002400", "Харьковская область", "", "49.9935", "36.2304");
        addCityRec("282", "Минск", "3", "1003000", "Минская область", "", "53.9045", "27.5615");
        addCityRec("1526384", "Алматы", "4", "1004000", "Алматинская область", "", "43.2220", "76.8512");
        addCityRec("1956", "Ереван", "6", "1006000", "Ереван", "", "40.1792", "44.4991");
        addCityRec("1463", "Ташкент", "18", "1018000", "Ташкентская область", "", "41.2995", "69.2401");
        instructions.add(rec("title", "Как разместить задание?", "response",
                "Откройте «Мои задания», нажмите «Добавить», опишите работу, укажите цену и адрес."));
        instructions.add(rec("title", "Как стать исполнителем?", "response",
                "Укажите в профиле категорию работ, которые готовы выполнять, и откликайтесь на задания."));
        instructions.add(rec("title", "Как связаться с разработчиком?", "response",
                "Напишите в разделе «Обратная связь»: ответ придёт в приложение."));
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on a free port of 127.0.0.1. */
    public static ReplacementServer start() {
        try {
            ReplacementServer s = new ReplacementServer();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            s.address = "http://127.0.0.1:" + s.http.getAddress().getPort();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String address() {
        return address;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int status = 200;
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/img/")) {
                byte[] b;
                synchronized (this) {
                    b = images.get(path);
                }
                body = b == null ? PLACEHOLDER : b;
                type = body.length > 1 && body[0] == (byte) 0x89 && body[1] == 'P' ? "image/png" : "image/jpeg";
            } else {
                Rec f = form(ex);
                Object r;
                try {
                    synchronized (this) {
                        r = route(path, f);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = err("1");
                    status = 500;
                }
                if (r == null) {
                    System.err.println("replacement server: unknown path " + path);
                    r = err("1");
                    status = 404;
                }
                body = Json.write(r).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static Rec form(HttpExchange ex) throws IOException {
        Rec f = new Rec();
        parse(f, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        parse(f, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        return f;
    }

    private static void parse(Rec f, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            f.set(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- routing

    private Object route(String p, Rec f) {
        switch (p) {
            case "/api_2/users/get_main_info.php": return mainInfo(f);
            case "/api_2/users/registration_email.php": return register(f, "email");
            case "/api_2/users/registration_vk.php": return register(f, "vk");
            case "/api_2/users/registration_google.php": return register(f, "google");
            case "/api_2/users/login_email.php": {
                User x = userByEmail(f.s("email"));
                return x == null || !x.s("pass").equals(f.s("pass")) ? err("4") : login(x, f);
            }
            case "/api_2/users/login_vk.php": {
                for (User x : users.values()) {
                    if (!f.s("vk_id").isEmpty() && x.s("vk_id").equals(f.s("vk_id"))) return login(x, f);
                }
                return err("4");
            }
            case "/api_2/count_all_orders.php":
            case "/api_2/count_all.php": return obj("status", statusApp, "message", message);
            case "/api_2/users/recovery_pass.php": {
                User x = userByEmail(f.s("email"));
                if (x == null) return obj("response", obj("code", "1"));
                String pass = code(8);
                x.set("pass", pass);
                mail(x.s("email"), "password", "Ваш новый пароль: " + pass, pass);
                return obj("response", obj("code", "0"));
            }
            case "/api_2/users/user_get_all_info.php": {
                User x = users.get(f.s("viewed_user"));
                return x == null ? err("1") : obj("user", pick(x, INFO_KEYS));
            }
            case "/api_2/users/get_rating_user.php": {
                List<Object> out = new ArrayList<>();
                for (Rec r : ratings) {
                    if (!r.s("rated").equals(f.s("viewed_user"))) continue;
                    Work w = workRef(r.s("id_rabota"));
                    out.add(obj("score", r.s("score"), "recall", r.s("recall"), "date_ins", r.s("date_ins"),
                            "id_rabota", r.s("id_rabota"), "title", w.s("title"), "small_avatar", ref(r.s("id_users")).s("small_avatar"),
                            "id_users", r.s("id_users"), "category", category(w.s("category_id"))));
                }
                return out;
            }
            case "/api_2/work/work_get_info_test.php": {
                Work w = works.get(f.s("id_rabota"));
                if (w == null) return err("1");
                w.set("views", String.valueOf(num(w.s("views")) + 1));
                return obj("work", obj("info", w(w)));
            }
            case "/api_2/work/app_get_all.php": {
                List<Object> out = new ArrayList<>();
                for (Rec a : applications) {
                    if (!a.s("id_rabota").equals(f.s("id_rabota"))) continue;
                    User x = ref(a.s("id_users"));
                    out.add(obj("first_name", x.s("first_name"), "last_name", x.s("last_name"), "id_users", x.id(),
                            "follow", x.s("follow"), "small_avatar", x.s("small_avatar"), "id_rabota", a.s("id_rabota"), "value", a.s("value")));
                }
                return out;
            }
            case "/api_2/work/comments_get_all.php": {
                List<Object> out = new ArrayList<>();
                for (Rec c : comments) {
                    if (!c.s("id_rabota").equals(f.s("id_rabota")) || !c.s("status").equals("1")) continue;
                    User x = ref(c.s("id_users"));
                    out.add(obj("first_name", x.s("first_name"), "comment", c.s("comment"), "id_comments", c.s("id_comments"),
                            "date_ins", c.s("date_ins"), "id_users", x.id(), "small_avatar", x.s("small_avatar"),
                            "follow", x.s("follow"), "status", c.s("status")));
                }
                return out;
            }
            case "/api_2/users/get_portfolio.php": {
                List<Object> out = new ArrayList<>();
                for (Rec r : portfolio) if (r.s("id_users").equals(f.s("viewed_user"))) out.add(pick(r, "id", "url"));
                return out;
            }
            case "/api_2/work/img_get_all.php": {
                Work w = works.get(f.s("id_rabota"));
                if (w == null) return err("1");
                List<Object> out = new ArrayList<>();
                for (int n = 0; images.containsKey(imgDir(w) + n + ".jpg"); n++) out.add(obj("url", address + imgDir(w) + n + ".jpg"));
                return out;
            }
            case "/api_2/search_work.php": return searchWork(f);
            case "/api_2/search_executive.php": return searchExecutive(f);
            case "/app/get_all_markers_city_cat.php":
            case "/app/get_all_markers_city.php":
            case "/app/get_all_markers.php": {
                boolean all = p.equals("/app/get_all_markers.php");
                Set<String> cats = p.contains("_cat") ? cats(f) : Collections.<String>emptySet();
                List<Object> out = new ArrayList<>();
                for (Work w : newest()) {
                    if (!w.s("status").equals("1") || w.s("lat").isEmpty() || (!all && !w.s("city_id").equals(f.s("city_id")))
                            || (!cats.isEmpty() && !cats.contains(w.s("category_id")))) continue;
                    Map<String, Object> m = all ? pick(w, "lat", "lng", "title", "info", "id_rabota") : w(w);
                    if (p.contains("_cat")) m.put("img_id", w.s("unique_id"));
                    out.add(m);
                }
                return out;
            }
            case "/api/search_cities.php": {
                String q = f.s("q").trim().toLowerCase();
                List<Object> out = new ArrayList<>();
                for (Rec c : cities) {
                    if ((f.s("country_id").isEmpty() || c.s("country_id").equals(f.s("country_id"))) && c.s("city_ru").toLowerCase().contains(q))
                        out.add(pick(c, "city_id", "city_ru", "country_id", "region_id", "region_ru", "area_ru"));
                }
                return obj("items", out);
            }
            case "/app/get_cities.php": {
                List<Object> hits = new ArrayList<>();
                for (Rec c : cities) {
                    if (c.s("country_id").equals(f.s("country_id")) && (f.s("region_id").isEmpty() || c.s("region_id").equals(f.s("region_id"))))
                        hits.add(pick(c, "city_id", "city_ru", "area_ru"));
                }
                return obj("response", obj("count", String.valueOf(hits.size()), "items", page(hits, num(f.s("limit")), 1000)));
            }
            case "/api_2/system/city_insert.php": {
                if (f.s("city_ru").trim().isEmpty()) return err("1");
                return obj("response", obj("city_id", addCity(f.s("country_id"), f.s("region_id"), f.s("region_ru"), f.s("city_ru").trim()).s("city_id")));
            }
            case "/api_2/get_instructions.php": {
                List<Object> out = new ArrayList<>();
                for (Rec r : instructions) out.add(pick(r, "title", "response"));
                return obj("instructions", out);
            }
            case "/api_2/system/error_insert.php":
                errors.add(rec("id_users", f.s("id_users"), "error", f.s("error"), "stage", f.s("stage"), "date_ins", clock()));
                return ok();
            case "/api_2/dialogs/insert_reports_dialogs.php":
                reports.add(rec("kind", "dialogs", "id_dialogs", f.s("id_dialogs"), "id_users", f.s("id_users"), "date_ins", clock()));
                return ok();
            default:
                return sessionRoute(p, f);
        }
    }

    /** Paths that need a valid id_users + token (error 2 otherwise). */
    private Object sessionRoute(String p, Rec f) {
        final User u = auth(f);
        switch (p) {
            case "/api_2/users/exit.php": return s(u, () -> {
                u.set("token", "");
                return ok();
            });
            case "/api_2/users/update_pass.php": return s(u, () -> {
                if (!u.s("pass").equals(f.s("old_pass"))) return err("9");
                if (f.s("pass").isEmpty()) return err("1");
                u.set("pass", f.s("pass"));
                return ok();
            });
            case "/api_2/users/verify_email.php": return s(u, () -> {
                if (!f.containsKey("activation_code")) {
                    String c = digits(6);
                    u.set("activation_code", c);
                    mail(u.s("email"), "activation", "Код подтверждения почты: " + c, c);
                    return ok();
                }
                if (u.s("activation_code").isEmpty() || !u.s("activation_code").equals(f.s("activation_code").trim())) return err("8");
                u.set("confirmed_email", "1").set("activation_code", "");
                return ok();
            });
            case "/api_2/users/delete_user.php": return s(u, () -> {
                if (!f.containsKey("code")) {
                    String c = digits(6);
                    u.set("delete_code", c);
                    mail(u.s("email"), "delete", "Код для удаления аккаунта: " + c, c);
                    return ok();
                }
                if (u.s("delete_code").isEmpty() || !u.s("delete_code").equals(f.s("code").trim())) return err("8");
                u.set("token", "");
                users.remove(u.id());
                return ok();
            });
            case "/api_2/users/update_users.php": return s(u, () -> updateUser(u, f));
            case "/api_2/users/avatar_upload.php": return s(u, () -> {
                byte[] b;
                try {
                    b = Base64.getMimeDecoder().decode(f.s("avatar"));
                } catch (IllegalArgumentException e) {
                    return err("1");
                }
                if (b.length == 0) return err("1");
                String url = addImage("/img/avatar/" + u.id() + "/", b);
                u.set("small_avatar", url).set("big_avatar", url);
                return obj("response", obj("small_avatar", url, "big_avatar", url));
            });
            case "/api_2/users/portfolio_upload.php": return s(u, () -> {
                byte[] b = Base64.getMimeDecoder().decode(f.s("img"));
                return b.length == 0 ? err("1") : obj("response", pick(addPortfolio(u, b), "id", "url"));
            });
            case "/api_2/users/get_alerts.php": return s(u, () -> {
                List<Object> out = new ArrayList<>();
                List<String> a = list(alerts, u.id());
                for (String t : a) out.add(obj("alert", t));
                a.clear();
                return out;
            });
            case "/app/insert_reports_users.php": return s(u, () -> {
                reports.add(rec("kind", "user", "id_violator", f.s("id_violator"), "id_users", u.id(), "date_ins", clock()));
                return ok();
            });
            case "/api_2/users/get_contacts.php": return s(u, () -> {
                List<Object> out = new ArrayList<>();
                for (Work w : newest()) {
                    if (!w.s("status").equals("2") || !party(u, w)) continue;
                    User o = ref(u.id().equals(w.s("id_users")) ? w.s("executor_id") : w.s("id_users"));
                    out.add(obj("id_users", o.id(), "first_name", o.s("first_name"), "last_name", o.s("last_name"),
                            "phone_number", o.s("phone_number"), "small_avatar", o.s("small_avatar"), "id_rabota", w.id(), "title", w.s("title")));
                }
                return out;
            });
            // works
            case "/api_2/work/work_insert.php": return s(u, () -> {
                if (f.s("title").trim().isEmpty()) return err("1");
                return obj("response", obj("id_rabota", createWork(u, f).id()));
            });
            case "/api_2/work/work_edit.php": return s(u, () -> ownWork(u, f, w -> {
                for (String k : WORK_FIELDS) if (f.containsKey(k)) w.set(k, f.s(k));
                if (f.containsKey("city_id")) place(w, f.s("city_id"));
                return ok();
            }));
            case "/api_2/work/img_insert.php": return s(u, () -> ownWork(u, f, w -> {
                byte[] b = Base64.getMimeDecoder().decode(f.s("img"));
                int n = 0;
                while (images.containsKey(imgDir(w) + n + ".jpg")) n++;
                if (b.length == 0) return err("1");
                images.put(imgDir(w) + n + ".jpg", b);
                return ok();
            }));
            case "/api_2/work/work_update.php": return s(u, () -> ownWork(u, f, w -> {
                User x = users.get(f.s("executor_id"));
                if (x == null || x == u) return err("1");
                chooseExecutor(w, x);
                return ok();
            }));
            case "/api_2/work/work_done.php": return s(u, () -> ownWork(u, f, w -> {
                if (!w.s("status").equals("2")) return err("1");
                markDone(w);
                return ok();
            }));
            case "/api_2/work/rating_insert.php": return s(u, () -> {
                Work w = works.get(f.s("id_rabota"));
                if (w == null) return err("1");
                return addRating(u, w, f.s("score"), f.s("recall")) == null ? err("7") : ok();
            });
            case "/api_2/users/get_all_work_user.php": return s(u, () -> {
                List<Object> out = new ArrayList<>();
                for (Work w : newest()) if (w.s("id_users").equals(u.id())) out.add(w(w));
                return out;
            });
            case "/api_2/users/get_all_app_executor.php": return s(u, () -> {
                List<Object> out = new ArrayList<>();
                for (Work w : newest()) if (application(u, w) != null && !w.s("executor_id").equals(u.id())) out.add(w(w));
                return out;
            });
            case "/api_2/users/get_all_work_executor.php": return s(u, () -> {
                List<Object> out = new ArrayList<>();
                for (Work w : newest()) if (w.s("executor_id").equals(u.id())) out.add(w(w));
                return out;
            });
            // applications
            case "/api_2/work/app_insert.php": return s(u, () -> {
                Work w = works.get(f.s("id_rabota"));
                if (w == null || !w.s("status").equals("1") || application(u, w) != null) return err("1");
                if (w.s("id_users").equals(u.id()) || !u.s("status_executive").equals("1")) return err("7");
                apply(u, w, f.s("value"));
                return ok();
            });
            case "/api_2/work/app_update.php": return s(u, () -> {
                Rec a = application(u, works.get(f.s("id_rabota")));
                if (a == null) return err("1");
                a.set("value", f.s("value"));
                return ok();
            });
            case "/api_2/work/app_delete.php": return s(u, () -> {
                Work w = works.get(f.s("id_rabota"));
                if (w != null && w.s("id_users").equals(u.id())) applications.removeIf(a -> a.s("id_rabota").equals(w.id()));
                applications.remove(application(u, w));
                return ok();
            });
            // dialogs
            case "/api_2/dialogs/get_all_dialogs_user.php": return s(u, () -> dialogs(u));
            case "/api_2/dialogs/get_dialogs_work.php": return s(u, () -> {
                Work w = works.get(f.s("id_rabota"));
                if (w == null) return err("1");
                if (!party(u, w)) return err("7");
                List<Object> out = new ArrayList<>();
                for (Rec m : messages) {
                    if (!m.s("id_rabota").equals(w.id())) continue;
                    User x = ref(m.s("id_users"));
                    out.add(obj("first_name", x.s("first_name"), "last_name", x.s("last_name"), "message", m.s("message"),
                            "id_dialogs", m.s("id_dialogs"), "date_ins", m.s("date_ins"), "id_users", x.id(),
                            "small_avatar", x.s("small_avatar"), "executor_id", w.s("executor_id")));
                }
                return out;
            });
            case "/api_2/dialogs/insert_dialogs.php": return s(u, () -> {
                Work w = works.get(f.s("id_rabota"));
                if (w == null || f.s("message").trim().isEmpty()) return err("1");
                return addMessage(u, w, f.s("message")) == null ? err("7") : ok();
            });
            case "/api_2/dialogs/update_dialogs.php": return s(u, () -> {
                Rec m = find(messages, "id_dialogs", f.s("id_dialogs"));
                if (m == null) return err("1");
                Work w = workRef(m.s("id_rabota"));
                if (f.containsKey("message")) {
                    if (!m.s("id_users").equals(u.id())) return err("7");
                    m.set("message", f.s("message"));
                    return ok();
                }
                String flag = f.containsKey("viewed_executor") ? "viewed_executor" : f.containsKey("viewed_customer") ? "viewed_customer" : null;
                if (flag == null) return err("1");
                if (!u.id().equals(w.s(flag.equals("viewed_executor") ? "executor_id" : "id_users"))) return err("7");
                for (Rec x : messages) {
                    if (x.s("id_rabota").equals(w.id()) && num(x.s("id_dialogs")) <= num(m.s("id_dialogs"))) x.set(flag, f.s(flag));
                }
                return ok();
            });
            case "/api_2/dialogs/delete_dialogs.php": return s(u, () -> removeOwn(messages, "id_dialogs", f.s("id_dialogs"), u));
            // comments
            case "/api_2/work/comments_insert.php": return s(u, () -> {
                Work w = works.get(f.s("id_rabota"));
                if (w == null || f.s("comment").trim().isEmpty()) return err("1");
                addComment(u, w, f.s("comment"));
                return ok();
            });
            case "/api_2/work/comments_delete.php": return s(u, () -> removeOwn(comments, "id_comments", f.s("id_comments"), u));
            case "/api_2/work/comments_update.php": return s(u, () -> editOwn(comments, "id_comments", f.s("id_comments"), u, "comment", f.s("comment")));
            case "/api_2/work/comments_insert_reports.php": return s(u, () -> {
                reports.add(rec("kind", "comment", "id_comments", f.s("id_comments"), "id_rabota", f.s("id_rabota"), "id_users", u.id(), "date_ins", clock()));
                return ok();
            });
            // feedback and reviews
            case "/api_2/feedback/get_all_feedback.php": return s(u, () -> {
                List<Object> out = new ArrayList<>();
                for (Rec r : feedback) if (r.s("thread").equals(u.id())) out.add(pick(r, "message", "id", "date_ins", "id_users"));
                return out;
            });
            case "/api_2/feedback/insert_feedback.php": return s(u, () -> {
                if (f.s("message").trim().isEmpty()) return err("1");
                feedback.add(rec("id", next("feedback"), "thread", u.id(), "id_users", u.id(), "message", f.s("message"), "date_ins", clock()));
                return ok();
            });
            case "/api_2/feedback/update_feedback.php": return s(u, () -> editOwn(feedback, "id", f.s("id"), u, "message", f.s("message")));
            case "/api_2/feedback/delete_feedback.php": return s(u, () -> removeOwn(feedback, "id", f.s("id"), u));
            case "/api_2/reviews_insert.php": return s(u, () -> {
                reviews.add(rec("id_users", u.id(), "message", f.s("message"), "date_ins", clock()));
                return ok();
            });
            // bookmarks
            case "/api_2/bookmarks/bookmarks_work.php": return s(u, () -> {
                List<Object> out = new ArrayList<>();
                for (String id : list(bookmarkedWorks, u.id())) if (works.containsKey(id)) out.add(w(works.get(id)));
                return obj("bookmarks", obj("work", out));
            });
            case "/api_2/bookmarks/bookmarks_users.php": return s(u, () -> {
                List<Object> out = new ArrayList<>();
                for (String id : list(bookmarkedUsers, u.id())) {
                    User x = users.get(id);
                    if (x == null) continue;
                    Map<String, Object> m = pick(x, U_KEYS);
                    m.putAll(pick(x, "pay_status", "pay_deduction", "work_category", "work_subcategory"));
                    out.add(m);
                }
                return obj("bookmarks", obj("users", out));
            });
            case "/api_2/bookmarks/bookmarks_work_toggle.php": return s(u, () ->
                    works.containsKey(f.s("id_rabota")) ? toggle(list(bookmarkedWorks, u.id()), f.s("id_rabota")) : err("1"));
            case "/api_2/bookmarks/bookmarks_users_toggle.php": return s(u, () ->
                    users.containsKey(f.s("viewed_user")) ? toggle(list(bookmarkedUsers, u.id()), f.s("viewed_user")) : err("1"));
            // notices
            case "/api_2/notices/notices_dialogs.php": return s(u, () -> notices("dialogs", u, f));
            case "/api_2/notices/notices_executor_app.php": return s(u, () -> notices("executor_app", u, f));
            case "/api_2/notices/notices_customer_app.php": return s(u, () -> notices("customer_app", u, f));
            case "/api_2/notices/notices_customer_comments.php": return s(u, () -> notices("customer_comments", u, f));
            case "/api_2/notices/notices_feedback.php": return s(u, () -> notices("feedback", u, f));
            case "/api_2/notices/notices_rabota.php": return s(u, () -> {
                if (!f.containsKey("date_ins")) return Collections.singletonList(obj("date_ins_new", cursor()));
                Set<String> cats = cats(f);
                List<Object> items = new ArrayList<>();
                for (Work w : newest()) {
                    if (w.s("status").equals("1") && !w.s("id_users").equals(u.id()) && w.s("date_ins").compareTo(f.s("date_ins")) > 0
                            && (f.s("city_id").isEmpty() || w.s("city_id").equals(f.s("city_id")))
                            && (cats.isEmpty() || cats.contains(w.s("category_id")))) items.add(w(w));
                }
                return obj("response", obj("date_ins_new", cursor(), "items", items));
            });
            case "/api_3/work/coordinates_insert.php": return s(u, () -> {
                coordinates.add(rec("id_users", u.id(), "id_rabota", f.s("id_rabota"), "lat", f.s("lat"), "lng", f.s("lng"), "date_ins", clock()));
                return ok();
            });
            default:
                return null;
        }
    }

    private static Object s(User u, Supplier<Object> action) {
        return u == null ? err("2") : action.get();
    }

    /** A work's images live under its image-set id (unique_id), or under its own id when it has none. */
    private static String imgDir(Work w) {
        return "/img/work/" + (w.s("unique_id").isEmpty() ? w.id() : w.s("unique_id")) + "/";
    }

    private interface WorkAction {
        Object run(Work w);
    }

    private Object ownWork(User u, Rec f, WorkAction action) {
        Work w = works.get(f.s("id_rabota"));
        if (w == null) return err("1");
        return w.s("id_users").equals(u.id()) ? action.run(w) : err("7");
    }

    // ---------------------------------------------------------------- handlers with more logic

    private boolean blocked(Rec f) {
        return blockedVersion || (f.containsKey("version") && !f.s("version").equals("3.0"));
    }

    private Object mainInfo(Rec f) {
        if (blocked(f)) return err("10");
        Map<String, Object> r = obj("system", obj("status_app", statusApp, "message_hellow", message, "message_hellow_version", messageVersion));
        if (f.s("id_users").isEmpty()) return r;
        User u = auth(f);
        if (u == null) return err("2");
        int contacts = 0, pending = 0, executing = 0, open = 0, inWork = 0;
        for (Work w : works.values()) {
            boolean mine = w.s("id_users").equals(u.id()), exec = w.s("executor_id").equals(u.id());
            String st = w.s("status");
            if (st.equals("2") && (mine || exec)) contacts++;
            if (exec && st.equals("2")) executing++;
            if (mine && st.equals("1")) open++;
            if (mine && st.equals("2")) inWork++;
            if (!exec && st.equals("1") && application(u, w) != null) pending++;
        }
        r.put("user", obj("user_status", u.s("user_status"), "date_end_ban", u.s("date_end_ban"),
                "count_alerts", String.valueOf(list(alerts, u.id()).size()), "status_executive", u.s("status_executive"),
                "count_contacts", String.valueOf(contacts), "count_executor_app", String.valueOf(pending),
                "count_rabota_executor", String.valueOf(executing), "count_rabota_status1", String.valueOf(open),
                "count_rabota_status2", String.valueOf(inWork), "pay_status", u.s("pay_status"),
                "pay_deduction", u.s("pay_deduction")));
        return r;
    }

    private Object register(Rec f, String kind) {
        String email = f.s("email").trim();
        if (email.isEmpty()) return err("1");
        if (userByEmail(email) != null) return err("5");
        if (phoneTaken(f.s("phone_number"), null)) return err("6");
        User u = createUser(f, kind);
        hardware(u, f);
        return obj("id_users", u.id(), "token", u.token());
    }

    /** A session for the user: its token (a new one after a logout) and the device. */
    private Object login(User x, Rec f) {
        if (x.token().isEmpty()) x.set("token", token());
        hardware(x, f);
        return obj("id_users", x.id(), "token", x.token());
    }

    private Object updateUser(User u, Rec f) {
        String email = f.s("email").trim();
        if (f.containsKey("email")) {
            User o = userByEmail(email);
            if (email.isEmpty() || (o != null && o != u)) return err("5");
        }
        if (f.containsKey("phone_number") && phoneTaken(f.s("phone_number"), u)) return err("6");
        if (f.containsKey("email") && !email.equalsIgnoreCase(u.s("email"))) u.set("confirmed_email", "0");
        for (String k : PROFILE) if (f.containsKey(k)) u.set(k, k.equals("email") ? email : f.s(k));
        u.set("work_subcategory", title(SUBCATEGORIES, u.s("work_subcategory_id")));
        if (f.containsKey("city_id")) place(u, f.s("city_id"));
        return ok();
    }

    private boolean phoneTaken(String phone, User self) {
        if (phone.trim().isEmpty()) return false;
        for (User x : users.values()) if (x != self && x.s("phone_number").equals(phone)) return true;
        return false;
    }

    private Object searchWork(Rec f) {
        if (blocked(f)) return err("10");
        if (!f.s("id_users").isEmpty() && f.containsKey("token") && auth(f) == null) return err("2");
        Set<String> cats = cats(f);
        String q = f.s("q").trim().toLowerCase();
        List<Object> hits = new ArrayList<>();
        for (Work w : newest()) {
            if (w.s("status").equals("1") && inPlace(w, f) && (cats.isEmpty() || cats.contains(w.s("category_id")))
                    && (q.isEmpty() || (w.s("title") + "\n" + w.s("info")).toLowerCase().contains(q))) hits.add(w(w));
        }
        return obj("items", page(hits, num(f.s("limit")), 50));
    }

    private Object searchExecutive(Rec f) {
        if (blocked(f)) return err("10");
        List<Object> hits = new ArrayList<>();
        for (User x : users.values()) {
            String cat = x.s("work_category_id").trim();
            if (cat.isEmpty() || cat.equals("0") || !x.s("status_executive").equals("1") || x.s("user_status").equals("2")
                    || !inPlace(x, f) || (!f.s("category_id").isEmpty() && !cat.equals(f.s("category_id")))) continue;
            Map<String, Object> m = pick(x, U_KEYS);
            m.put("category", category(cat));
            m.put("subcategory", x.s("work_subcategory"));
            hits.add(m);
        }
        return obj("items", page(hits, num(f.s("limit")), 100), "count", String.valueOf(hits.size()));
    }

    private static boolean inPlace(Rec x, Rec f) {
        if (!f.s("city_id").isEmpty()) return x.s("city_id").equals(f.s("city_id"));
        return f.s("region_id").isEmpty() || x.s("region_id").equals(f.s("region_id"));
    }

    private Object dialogs(User u) {
        List<Rec> last = new ArrayList<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Work w : works.values()) {
            if (!party(u, w)) continue;
            Rec lastMsg = null;
            int n = 0;
            for (Rec m : messages) {
                if (m.s("id_rabota").equals(w.id())) {
                    lastMsg = m;
                    n++;
                }
            }
            if (lastMsg != null) {
                last.add(lastMsg);
                counts.put(w.id(), n);
            }
        }
        last.sort((a, b) -> num(b.s("id_dialogs")) - num(a.s("id_dialogs")));
        List<Object> out = new ArrayList<>();
        for (Rec m : last) {
            Work w = workRef(m.s("id_rabota"));
            out.add(obj("count_dialogs_rabota", String.valueOf(counts.get(w.id())), "items", Collections.singletonList(obj(
                    "title", w.s("title"), "category_id", w.s("category_id"), "time_start", w.s("time_start"), "id_rabota", w.id(),
                    "executor_id", w.s("executor_id"), "customer_id", w.s("id_users"), "viewed_customer", m.s("viewed_customer"),
                    "viewed_executor", m.s("viewed_executor"), "id_users", m.s("id_users")))));
        }
        return out;
    }

    /** SERVER.md §10: without date_ins an array holding only the cursor; else the events newer than date_ins, newest first. */
    private Object notices(String stream, User u, Rec f) {
        if (!f.containsKey("date_ins")) return Collections.singletonList(obj("date_ins_new", cursor()));
        List<Object> items = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            Rec e = events.get(i);
            if (e.s("stream").equals(stream) && e.s("user").equals(u.id()) && e.s("date_ins").compareTo(f.s("date_ins")) > 0) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(e);
                m.remove("stream");
                m.remove("user");
                items.add(m);
            }
        }
        return obj("response", obj("date_ins_new", cursor(), "items", items));
    }

    /** Takes the id out of the bookmarks, or adds it when absent; answers the new state ("1" bookmarked). */
    private static Object toggle(List<String> bookmarks, String id) {
        boolean had = bookmarks.remove(id);
        if (!had) bookmarks.add(id);
        return obj("response", obj("bookmark", had ? "0" : "1"));
    }

    private Object removeOwn(List<Rec> list, String idKey, String id, User u) {
        Rec r = find(list, idKey, id);
        if (r == null) return err("1");
        if (!r.s("id_users").equals(u.id())) return err("7");
        list.remove(r);
        return ok();
    }

    private Object editOwn(List<Rec> list, String idKey, String id, User u, String field, String value) {
        Rec r = find(list, idKey, id);
        if (r == null) return err("1");
        if (!r.s("id_users").equals(u.id())) return err("7");
        r.set(field, value);
        return ok();
    }

    // ---------------------------------------------------------------- public API for tests (also used by the handlers)

    /** A registered user with a valid token, living in Москва (city 1). */
    public synchronized User addUser(String email, String pass, String first, String last) {
        return createUser(rec("email", email, "pass", pass, "first_name", first, "last_name", last), "email");
    }

    /** An open work (status 1) of the customer; price 1000, coordinates of the city. */
    public synchronized Work addWork(User customer, String title, String cityId, String categoryId) {
        return createWork(customer, rec("title", title, "city_id", cityId, "category_id", categoryId, "oplata", "1000",
                "info", "Подробности задания «" + title + "»"));
    }

    /** The executor applies to the work; raises the customer's notices_customer_app event. */
    public synchronized Rec apply(User executor, Work w, String value) {
        Rec a = rec("id", next("applications"), "id_rabota", w.id(), "id_users", executor.id(), "value", value, "date_ins", clock());
        applications.add(a);
        event("customer_app", w.s("id_users"), "title", w.s("title"), "id_rabota", w.id(), "kind", "app");
        return a;
    }

    /** Sets the executor and status 2; raises the executor's notices_executor_app event. */
    public synchronized void chooseExecutor(Work w, User executor) {
        w.set("executor_id", executor.id()).set("status", "2");
        event("executor_app", executor.id(), "title", w.s("title"), "id_rabota", w.id());
    }

    /** Status 3; the executor gets the "rate the customer" event on notices_customer_app. */
    public synchronized void markDone(Work w) {
        w.set("status", "3");
        event("customer_app", w.s("executor_id"), "title", w.s("title"), "id_rabota", w.id(), "kind", "rate");
    }

    /** A chat message on the work by its customer or executor (null otherwise); flags the other side unread, raises its notice. */
    public synchronized Rec addMessage(User author, Work w, String text) {
        if (!party(author, w) || w.s("executor_id").equals("0")) return null;
        boolean byCustomer = author.id().equals(w.s("id_users"));
        Rec m = rec("id_dialogs", next("messages"), "id_rabota", w.id(), "id_users", author.id(), "message", text, "date_ins", clock(),
                "viewed_customer", byCustomer ? "2" : "1", "viewed_executor", byCustomer ? "1" : "2");
        messages.add(m);
        event("dialogs", byCustomer ? w.s("executor_id") : w.s("id_users"), "title", w.s("title"), "id_rabota", w.id(), "message", text);
        return m;
    }

    /** A visible comment; raises the owner's notices_customer_comments event (unless the owner wrote it). */
    public synchronized Rec addComment(User author, Work w, String text) {
        Rec c = rec("id_comments", next("comments"), "id_rabota", w.id(), "id_users", author.id(), "comment", text, "date_ins", clock(), "status", "1");
        comments.add(c);
        if (!author.id().equals(w.s("id_users")))
            event("customer_comments", w.s("id_users"), "title", w.s("title"), "id_rabota", w.id(), "comment", text);
        return c;
    }

    /** A developer reply (id_users "0") in the user's feedback thread; raises notices_feedback. */
    public synchronized Rec addDeveloperReply(User to, String text) {
        Rec r = rec("id", next("feedback"), "thread", to.id(), "id_users", "0", "message", text, "date_ins", clock());
        feedback.add(r);
        event("feedback", to.id(), "message", text, "id", r.s("id"));
        return r;
    }

    /** Rates the other party of the work (score "1" good, "2" bad); null when the author is not a party. */
    public synchronized Rec addRating(User author, Work w, String score, String recall) {
        boolean byCustomer = author.id().equals(w.s("id_users"));
        if (!party(author, w) || w.s("executor_id").equals("0")) return null;
        String rated = byCustomer ? w.s("executor_id") : w.s("id_users");
        Rec r = null;
        for (Rec x : ratings) if (x.s("id_rabota").equals(w.id()) && x.s("id_users").equals(author.id())) r = x;
        if (r == null) {
            r = rec("id", next("ratings"), "id_rabota", w.id(), "id_users", author.id(), "rated", rated);
            ratings.add(r);
        }
        r.set("score", score).set("recall", recall).set("date_ins", clock());
        w.set(byCustomer ? "executor_rating_ins" : "customer_rating_ins", "1");
        return r;
    }

    public synchronized void bookmarkWork(User u, Work w) {
        if (!list(bookmarkedWorks, u.id()).contains(w.id())) list(bookmarkedWorks, u.id()).add(w.id());
    }

    public synchronized void bookmarkUser(User u, User target) {
        if (!list(bookmarkedUsers, u.id()).contains(target.id())) list(bookmarkedUsers, u.id()).add(target.id());
    }

    /** An admin alert; counted by get_main_info's count_alerts until get_alerts returns it. */
    public synchronized void addAlert(User u, String text) {
        list(alerts, u.id()).add(text);
    }

    /** A portfolio image (null = the placeholder PNG) served from this server. */
    public synchronized Rec addPortfolio(User u, byte[] image) {
        String id = next("portfolio");
        String url = image == null ? address + "/img/portfolio/" + u.id() + "/" + id + ".png" : addImage("/img/portfolio/" + u.id() + "/", image);
        Rec r = rec("id", id, "id_users", u.id(), "url", url);
        portfolio.add(r);
        return r;
    }

    /** Finds or adds a locality; returns its record (city_id, city_ru, country_id, region_id, region_ru, area_ru). */
    public synchronized Rec addCity(String countryId, String regionId, String regionRu, String cityRu) {
        for (Rec c : cities) {
            if (c.s("country_id").equals(countryId) && c.s("region_id").equals(regionId) && c.s("city_ru").equalsIgnoreCase(cityRu)) return c;
        }
        return addCityRec(next("cities"), cityRu, countryId, regionId, regionRu, "", "", "");
    }

    public synchronized void setSystem(String statusApp, String message, String messageVersion) {
        this.statusApp = statusApp;
        this.message = message;
        this.messageVersion = messageVersion;
    }

    /** user_status "2" = banned until dateEndBan ("yyyy-MM-dd HH:mm:ss"); "1" = normal. */
    public synchronized void setUserStatus(User u, String userStatus, String dateEndBan) {
        u.set("user_status", userStatus).set("date_end_ban", dateEndBan);
    }

    /** The latest mail of that kind to that address, or null. Fields: to, kind, text, code. */
    public synchronized Rec lastMail(String to, String kind) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Rec m = outbox.get(i);
            if (m.s("to").equalsIgnoreCase(to) && m.s("kind").equals(kind)) return m;
        }
        return null;
    }

    public synchronized Work work(String id) {
        return works.get(id);
    }

    public synchronized User userByEmail(String email) {
        for (User x : users.values()) if (x.s("email").equalsIgnoreCase(email.trim())) return x;
        return null;
    }

    // ---------------------------------------------------------------- internals

    private User createUser(Rec f, String kind) {
        User u = new User();
        String id = next("users"), t = clock();
        u.set("id_users", id);
        for (String k : PROFILE) u.set(k, "");
        u.set("country_id", "1").set("city_id", "1").set("region_id", "1053480").set("dob", "0000-00-00")
                .set("previous_conviction", "0").set("driver_license", "0").set("follow", "1").set("vk_id", f.s("vk_id"))
                .set("last_activity", t).set("date_reg", t).set("confirmed_email", "0").set("user_status", "1")
                .set("date_end_ban", "").set("status_executive", "1").set("pay_status", "0").set("pay_deduction", "0")
                .set("reg_type", kind).set("hardware_id", "").set("hardware_name", "");
        for (String k : PROFILE) if (f.containsKey(k)) u.set(k, f.s(k));
        u.set("work_subcategory", title(SUBCATEGORIES, u.s("work_subcategory_id")));
        u.set("email", f.s("email").trim()).set("pass", f.s("pass")).set("token", token());
        place(u, u.s("city_id"));
        String avatar = address + "/img/avatar/" + id + ".png";
        u.set("small_avatar", avatar).set("big_avatar", avatar);
        users.put(id, u);
        return u;
    }

    private Work createWork(User owner, Rec f) {
        Work w = new Work();
        String id = next("works");
        for (String k : W_KEYS) w.set(k, "");
        w.set("id_rabota", id).set("unique_id", id).set("category_id", "1").set("id_users", owner.id()).set("status", "1")
                .set("quickly", "1").set("currency", "1").set("views", "0").set("type", "1").set("executor_id", "0")
                .set("executor_rating_ins", "0").set("customer_rating_ins", "0").set("time_start", clock()).set("adres", "[]")
                .set("time_end", dateFormat.format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));
        for (String k : WORK_FIELDS) if (f.containsKey(k)) w.set(k, f.s(k));
        Rec c = place(w, w.s("city_id"));
        if (w.s("lat").isEmpty() && c != null) w.set("lat", c.s("lat")).set("lng", c.s("lng"));
        if (w.s("adres").equals("[]") && !w.s("lat").isEmpty())
            w.set("adres", "[{\"lat\":\"" + w.s("lat") + "\",\"lng\":\"" + w.s("lng") + "\"}]");
        w.set("date_ins", tick());
        works.put(id, w);
        return w;
    }

    /** Sets city_id and the names from the city list (blank names for an unknown city). */
    private Rec place(Rec x, String cityId) {
        Rec c = find(cities, "city_id", cityId);
        x.set("city_id", cityId);
        if (c != null) {
            x.set("country_id", c.s("country_id")).set("region_id", c.s("region_id"));
        }
        x.set("city_ru", c == null ? "" : c.s("city_ru")).set("region_ru", c == null ? "" : c.s("region_ru"));
        if (x instanceof User) x.set("area_ru", c == null ? "" : c.s("area_ru")).set("country_ru", COUNTRIES.get(x.s("country_id")));
        return c;
    }

    private Rec addCityRec(String id, String city, String country, String regionId, String region, String area, String lat, String lng) {
        Rec c = rec("city_id", id, "city_ru", city, "country_id", country, "region_id", regionId, "region_ru", region,
                "area_ru", area, "lat", lat, "lng", lng);
        cities.add(c);
        return c;
    }

    private User auth(Rec f) {
        User u = users.get(f.s("id_users"));
        if (u == null || u.token().isEmpty() || !u.token().equals(f.s("token"))) return null;
        u.set("last_activity", clock());
        return u;
    }

    private static void hardware(User u, Rec f) {
        if (f.containsKey("hardware_id")) u.set("hardware_id", f.s("hardware_id")).set("hardware_name", f.s("hardware_name"));
    }

    private static boolean party(User u, Work w) {
        return u.id().equals(w.s("id_users")) || u.id().equals(w.s("executor_id"));
    }

    private Rec application(User u, Work w) {
        if (w == null) return null;
        for (Rec a : applications) if (a.s("id_rabota").equals(w.id()) && a.s("id_users").equals(u.id())) return a;
        return null;
    }

    /** The user, or a blank stand-in (with a placeholder avatar) for a deleted one. */
    private User ref(String id) {
        User u = users.get(id);
        if (u != null) return u;
        u = new User();
        for (String k : INFO_KEYS) u.set(k, "");
        u.set("id_users", id).set("follow", "1").set("small_avatar", address + "/img/avatar/" + id + ".png");
        return u;
    }

    /** The work, or a blank one. */
    private Work workRef(String id) {
        Work w = works.get(id);
        return w == null ? new Work() : w;
    }

    private List<Work> newest() {
        List<Work> l = new ArrayList<>(works.values());
        Collections.reverse(l);
        return l;
    }

    private Map<String, Object> w(Work w) {
        Map<String, Object> m = pick(w, W_KEYS);
        m.put("category", category(w.s("category_id")));
        return m;
    }

    private static Map<String, Object> pick(Rec r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, r.s(k));
        if (m.containsKey("work_category") && r.s("work_category").isEmpty()) m.put("work_category", category(r.s("work_category_id").trim()));
        return m;
    }

    static String category(String id) {
        return title(CATEGORIES, id);
    }

    /** The title of that id ("" for none). */
    static String title(String[] titles, String id) {
        int i = num(id);
        return i > 0 && i < titles.length ? titles[i] : "";
    }

    private static Set<String> cats(Rec f) {
        Set<String> s = new HashSet<>();
        for (int i = 1; i <= 5; i++) if (!f.s("category" + i).trim().isEmpty()) s.add(f.s("category" + i).trim());
        return s;
    }

    private static List<Object> page(List<Object> l, int offset, int size) {
        return new ArrayList<>(l.subList(Math.min(Math.max(offset, 0), l.size()), Math.min(Math.max(offset, 0) + size, l.size())));
    }

    private static Rec find(List<Rec> l, String key, String value) {
        for (Rec r : l) if (r.s(key).equals(value)) return r;
        return null;
    }

    private static <T> List<T> list(Map<String, List<T>> m, String key) {
        return m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private void event(String stream, String userId, String... kv) {
        Rec e = rec("stream", stream, "user", userId, "date_ins", tick());
        for (int i = 0; i < kv.length; i += 2) e.set(kv[i], kv[i + 1]);
        events.add(e);
    }

    private void mail(String to, String kind, String text, String code) {
        outbox.add(rec("to", to, "kind", kind, "text", text, "code", code, "date_ins", clock()));
    }

    private String addImage(String dir, byte[] b) {
        boolean png = b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P';
        String path = dir + next("images") + (png ? ".png" : ".jpg");
        images.put(path, b);
        return address + path;
    }

    private String next(String kind) {
        int n = seq.getOrDefault(kind, 0) + 1;
        seq.put(kind, n);
        return String.valueOf(n);
    }

    /** Event time: later than every cursor already handed out, so each later poll sees the event. */
    private String tick() {
        long t = Math.max(System.currentTimeMillis() / 1000, lastCursor + 1);
        lastEvent = Math.max(lastEvent, t);
        return dateFormat.format(new Date(t * 1000));
    }

    /** Notice cursor: not earlier than any event time, so events already recorded are not seen again. */
    private String cursor() {
        lastCursor = Math.max(System.currentTimeMillis() / 1000, Math.max(lastEvent, lastCursor));
        return dateFormat.format(new Date(lastCursor * 1000));
    }

    /** Time for plain records. */
    private String clock() {
        return dateFormat.format(new Date(Math.max(System.currentTimeMillis() / 1000, lastEvent) * 1000));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String code(int n) {
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(abc.charAt(random.nextInt(abc.length())));
        return s.toString();
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Rec rec(String... kv) {
        Rec r = new Rec();
        for (int i = 0; i < kv.length; i += 2) r.set(kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> err(String code) {
        return obj("error", obj("error_code", code));
    }

    static Map<String, Object> ok() {
        return obj("response", "ok");
    }
}
