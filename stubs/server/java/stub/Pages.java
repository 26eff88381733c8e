// Part of the stub API server (stubs/server, a test stand-in for the app's HTTPS API): builds the
// answers of the data endpoints from the files under stubs/server/data, each read once and kept
// until clearCache. Odds, pairs, tips, results and dividends are computed from the runners'
// ratings, the same every time; a bumped data file gets a later timestamp and shifted odds.
package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

final class Pages {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final List<String> RACE_PAGES = List.of("status.ashx", "raceinfo.ashx", "wpodd.ashx",
            "qodd.ashx", "dblodd.ashx", "tips.ashx", "result.ashx", "dividend.ashx");
    /** Share of the pool paid back: the odds are this over the chance. */
    private static final double PAYBACK = 0.82;

    private final Path dataDir;
    private final Map<String, Map<String, Object>> cache = new ConcurrentHashMap<>();
    private final Map<String, Integer> bumps = new ConcurrentHashMap<>();
    private final Set<String> withdrawn = ConcurrentHashMap.newKeySet();

    /** One race: the meeting file's name ("meetings/20261216"), the meeting and the race. */
    private record Race(String file, Map<String, Object> meeting, Map<String, Object> race) {
        List<Map<String, Object>> runners() {
            return rows(race, "runners");
        }
    }

    Pages(Path dataDir) {
        this.dataDir = dataDir;
    }

    void clearCache() {
        cache.clear();
    }

    /** Moves a data file ("horses", "people" or "meetings/<date>") a minute on. */
    void bump(String file) {
        bumps.merge(file, 1, Integer::sum);
    }

    /** Leaves a meeting file ("meetings/<date>") out of every answer. */
    void withdraw(String file) {
        withdrawn.add(file);
    }

    /** The data as shipped: no bumps, no meeting withdrawn. */
    void clearBumps() {
        bumps.clear();
        withdrawn.clear();
    }

    /** The answer of a data endpoint (lower case, e.g. "wpodd.ashx"), or null if there is none. */
    Map<String, Object> answer(String endpoint, Map<String, String> query, String host) {
        String sent = query.getOrDefault("timestamp", "");
        if (endpoint.equals("calendar.ashx")) {
            return calendar();
        }
        if (endpoint.equals("events.ashx")) {
            String stamp = meetingFiles().map(this::timestamp).max(String::compareTo).orElse("");
            return !sent.isEmpty() && stamp.equals(sent) ? Json.obj("updated", false) : Json.obj("timestamp", stamp, "events", events());
        }
        if (List.of("colour.ashx", "jockey.ashx", "trainer.ashx").contains(endpoint)) {
            String file = endpoint.equals("colour.ashx") ? "horses" : "people";
            String id = query.getOrDefault("id", "");
            Map<String, Object> detail = switch (endpoint) {
                case "colour.ashx" -> horse(id, host);
                case "jockey.ashx" -> person(id, "jockeys", "騎師");
                default -> person(id, "trainers", "練馬師");
            };
            if (detail == null) {
                return Json.obj("message", "找不到此資料");
            }
            String stamp = timestamp(file);
            if (stamp.equals(sent)) {
                return Json.obj("updated", false);
            }
            Map<String, Object> page = Json.obj("timestamp", stamp);
            page.putAll(detail);
            return page;
        }
        if (!RACE_PAGES.contains(endpoint)) {
            return null;
        }
        Race race = race(query.getOrDefault("raceid", ""));
        if (race == null) {
            return Json.obj("message", "找不到此賽事");
        }
        if (endpoint.equals("status.ashx")) {
            return status(race.race);
        }
        if (List.of("result.ashx", "dividend.ashx").contains(endpoint) && !Boolean.TRUE.equals(race.race.get("isFinish"))) {
            return Json.obj("message", endpoint.equals("result.ashx") ? "賽果尚未公佈" : "派彩尚未公佈");
        }
        String stamp = timestamp(race.file);
        if (stamp.equals(sent)) {
            return Json.obj("updated", false);
        }
        List<Object> rows = switch (endpoint) {
            case "raceinfo.ashx" -> raceCard(race);
            case "wpodd.ashx" -> winPlace(race);
            case "qodd.ashx" -> quinella(race);
            case "dblodd.ashx" -> doubles(race);
            case "tips.ashx" -> tips(race);
            case "result.ashx" -> results(race);
            default -> dividends(race);
        };
        return Json.obj("timestamp", stamp, "rows", rows);
    }

    /** A PNG in the horse's colours (its silks: a disc of the second on the first), or null. */
    byte[] image(String horseId) {
        Map<String, Object> horse = entry("horses", "horses", horseId);
        if (horse == null) {
            return null;
        }
        List<Object> silks = list(horse, "silks");
        int back = Integer.parseInt(((String) silks.get(0)).substring(1), 16);
        int disc = Integer.parseInt(((String) silks.get(1)).substring(1), 16);
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (x - 24) * (x - 24) + (y - 24) * (y - 24) < 256 ? disc : back);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- data files

    private Map<String, Object> file(String name) {
        return cache.computeIfAbsent(name, n -> {
            try {
                return cast(Json.parse(Files.readString(dataDir.resolve(n + ".json"))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private String timestamp(String file) {
        LocalDateTime stamp = LocalDateTime.parse(str(file(file), "timestamp"), STAMP);
        return stamp.plusMinutes(bumps.getOrDefault(file, 0)).format(STAMP);
    }

    private Stream<String> meetingFiles() {
        try (Stream<Path> files = Files.list(dataDir.resolve("meetings"))) {
            return files.map(p -> "meetings/" + p.getFileName().toString().replace(".json", "")).filter(f -> !withdrawn.contains(f))
                    .sorted().toList().stream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The race "<yyyyMMdd>-<number>", or null. */
    private Race race(String raceId) {
        String[] parts = raceId.split("-");
        if (parts.length != 2 || !parts[0].matches("\\d{8}") || !Files.exists(dataDir.resolve("meetings/" + parts[0] + ".json"))) {
            return null;
        }
        Map<String, Object> meeting = file("meetings/" + parts[0]);
        for (Map<String, Object> race : rows(meeting, "races")) {
            if (str(race, "number").equals(parts[1])) {
                return new Race("meetings/" + parts[0], meeting, race);
            }
        }
        return null;
    }

    private static String raceId(Map<String, Object> meeting, Map<String, Object> race) {
        return str(meeting, "racedate").replace("-", "") + "-" + str(race, "number");
    }

    // ---- drawer, calendar and status

    private List<Object> events() {
        List<Object> events = new ArrayList<>();
        meetingFiles().map(this::file).forEach(meeting -> {
            List<Object> races = new ArrayList<>();
            for (Map<String, Object> race : rows(meeting, "races")) {
                races.add(Json.obj("raceid", raceId(meeting, race), "number", race.get("number"),
                        "eventname", race.get("eventname"), "datetime", meeting.get("racedate") + " " + race.get("time"),
                        "info", race.get("info"), "time", race.get("time"), "isFinish", race.get("isFinish"),
                        "isRunning", race.get("isRunning"), "isCancel", race.get("isCancel")));
            }
            events.add(Json.obj("racedate", meeting.get("racedate"), "location", meeting.get("location"),
                    "time", meeting.get("time"), "qty", races.size(), "races", races));
        });
        return events;
    }

    /** One row a month that has race days, the earliest month first. */
    private Map<String, Object> calendar() {
        Map<String, Object> data = file("calendar");
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Hong_Kong"));
        Map<String, Map<String, Object>> months = new TreeMap<>();
        map(data, "days").forEach((day, info) -> {
            LocalDate date = LocalDate.parse(day);
            Map<String, Object> month = months.computeIfAbsent(day.substring(0, 7), k -> Json.obj("year", date.getYear(),
                    "month", date.getMonthValue(), "today", date.withDayOfMonth(1).equals(today.withDayOfMonth(1)) ? today.getDayOfMonth() : 0,
                    "days", Json.obj()));
            map(month, "days").put(String.valueOf(date.getDayOfMonth()), info);
        });
        return Json.obj("rows", new ArrayList<>(months.values()), "infos", data.get("infos"), "infoCol", data.get("infoCol"));
    }

    private static Map<String, Object> status(Map<String, Object> race) {
        if (Boolean.TRUE.equals(race.get("isCancel"))) {
            return Json.obj("status", "賽事取消", "status_color", "#E0E0E0");
        }
        if (Boolean.TRUE.equals(race.get("isFinish"))) {
            return Json.obj("status", "已有賽果", "status_color", "#90CAF9");
        }
        if (Boolean.TRUE.equals(race.get("isRunning"))) {
            return Json.obj("status", "截止投注", "status_color", "#FFAB91");
        }
        return Json.obj("status", "接受投注", "status_color", "#C5E1A5");
    }

    // ---- race pages

    private List<Object> raceCard(Race race) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : race.runners()) {
            Map<String, Object> horse = entry("horses", "horses", str(r, "horseid"));
            rows.add(Json.obj("no", r.get("no"), "horse", horse.get("name"), "horseid", r.get("horseid"),
                    "jockey", name("jockeys", str(r, "jockeyid")), "jockeyid", r.get("jockeyid"),
                    "trainer", name("trainers", str(horse, "trainerid")), "trainerid", horse.get("trainerid"),
                    "draw", r.get("draw"), "weight", r.get("weight"), "rating", r.get("rating"),
                    "gear", r.get("gear"), "last6", r.get("last6")));
        }
        return rows;
    }

    private List<Object> winPlace(Race race) {
        int bump = bumps.getOrDefault(race.file, 0);
        double[] win = winOdds(race, bump);
        double[] before = bump == 0 ? win : winOdds(race, bump - 1);
        double[] place = Arrays.stream(win).map(Pages::placeOdds).toArray();
        double[] placeBefore = Arrays.stream(before).map(Pages::placeOdds).toArray();
        int[] winLevels = levels(win);
        int[] placeLevels = levels(place);
        List<Object> rows = new ArrayList<>();
        List<Map<String, Object>> runners = race.runners();
        for (int i = 0; i < runners.size(); i++) {
            Map<String, Object> r = runners.get(i);
            boolean scratched = win[i] == 0;
            rows.add(Json.obj("no", r.get("no"), "name", horseName(r), "winodd", odds(win[i]), "winattr", winLevels[i],
                    "winupdown", (int) Math.signum(win[i] - before[i]), "placeodd", odds(place[i]),
                    "placeattr", placeLevels[i], "placeupdown", (int) Math.signum(place[i] - placeBefore[i]), "isSCR", scratched));
        }
        return rows;
    }

    private List<Object> quinella(Race race) {
        double[] chance = chances(race, bumps.getOrDefault(race.file, 0));
        List<Map<String, Object>> runners = race.runners();
        List<String> pairs = new ArrayList<>();
        List<Double> quinella = new ArrayList<>();
        List<Double> quinellaPlace = new ArrayList<>();
        for (int i = 0; i < chance.length; i++) {
            for (int j = i + 1; j < chance.length; j++) {
                if (chance[i] > 0 && chance[j] > 0) {
                    pairs.add(str(runners.get(i), "no") + "-" + str(runners.get(j), "no"));
                    quinella.add(rounded(PAYBACK / pairChance(chance[i], chance[j])));
                    quinellaPlace.add(quinellaPlaceOdds(quinella.get(quinella.size() - 1)));
                }
            }
        }
        return List.of(Json.obj("title", "連贏", "data", table(pairs, quinella)), Json.obj("title", "位置Q", "data", table(pairs, quinellaPlace)));
    }

    /** The double of this race and the next race of the meeting. */
    private List<Object> doubles(Race leg1) {
        List<Map<String, Object>> races = rows(leg1.meeting, "races");
        int index = races.indexOf(leg1.race);
        if (index == races.size() - 1) {
            return List.of(Json.obj("type", "message", "message", "本場不設孖寶"));
        }
        Race leg2 = new Race(leg1.file, leg1.meeting, races.get(index + 1));
        int bump = bumps.getOrDefault(leg1.file, 0);
        StringBuilder horses = new StringBuilder("第" + str(leg1.race, "number") + "場|第" + str(leg2.race, "number") + "場|");
        String sep = "";
        for (Race leg : List.of(leg1, leg2)) {
            double[] win = winOdds(leg, bump);
            int[] levels = levels(win);
            List<Map<String, Object>> runners = leg.runners();
            for (int i = 0; i < runners.size(); i++) {
                Map<String, Object> r = runners.get(i);
                horses.append(sep).append(leg == leg1 ? "head-" : "foot-").append(str(r, "no")).append('=').append(horseName(r))
                        .append('=').append(odds(win[i])).append('=').append(levels[i]).append('=').append(str(r, "horseid"));
                sep = ";";
            }
        }
        double[] c1 = chances(leg1, bump);
        double[] c2 = chances(leg2, bump);
        List<String> keys = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (int c = 0; c < c1.length; c++) {
            for (int r = 0; r < c2.length; r++) {
                if (c1[c] > 0 && c2[r] > 0) {
                    keys.add(str(leg1.runners().get(c), "no") + "-" + str(leg2.runners().get(r), "no"));
                    values.add(rounded(PAYBACK / (c1[c] * c2[r])));
                }
            }
        }
        return List.of(Json.obj("horses", horses.toString(), "odds", table(keys, values)));
    }

    /** Each tipster's four picks: the runners' chances, weighed by the tipster's own taste. */
    private List<Object> tips(Race race) {
        double[] chance = chances(race, 0);
        List<Map<String, Object>> runners = race.runners();
        List<Object> rows = new ArrayList<>();
        for (Object tipster : list(race.meeting, "tipsters")) {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < runners.size(); i++) {
                if (chance[i] > 0) {
                    order.add(i);
                }
            }
            order.sort((a, b) -> Double.compare(taste(tipster, runners.get(b), chance[b]), taste(tipster, runners.get(a), chance[a])));
            StringBuilder text = new StringBuilder("首選：");
            for (int k = 0; k < Math.min(4, order.size()); k++) {
                Map<String, Object> r = runners.get(order.get(k));
                text.append(k == 0 ? "" : k == 1 ? "\n其次：" : "、").append(str(r, "no")).append("號 ").append(horseName(r));
            }
            rows.add(Json.obj("title", tipster, "text", text.toString()));
        }
        return rows;
    }

    private static double taste(Object tipster, Map<String, Object> runner, double chance) {
        return chance * (0.6 + 0.8 * noise(tipster + str(runner, "horseid"), 0));
    }

    /** Finishers in order (dead heats as 98 with their place in place98), then the withdrawn (99). */
    private List<Object> results(Race race) {
        List<Object> finish = list(race.race, "finish");
        List<Object> deadHeat = race.race.containsKey("deadheat") ? list(race.race, "deadheat") : List.of();
        String deadHeatPlace = deadHeat.isEmpty() ? "" : String.valueOf(finish.indexOf(deadHeat.get(0)) + 1);
        double seconds = Integer.parseInt(str(race.race, "info").replaceAll("米.*", "")) * 0.0575 + noise(raceId(race.meeting, race.race), 0);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < finish.size(); i++) {
            Map<String, Object> r = runner(race, (String) finish.get(i));
            boolean dead = deadHeat.contains(finish.get(i));
            if (i > 0 && !(dead && deadHeat.indexOf(finish.get(i)) > 0)) {
                seconds += 0.05 + 0.35 * noise(str(r, "horseid"), 1);
            }
            String time = String.format(Locale.ROOT, "%d:%05.2f", (int) seconds / 60, seconds % 60);
            rows.add(resultRow(r, dead ? 98 : i + 1, time, dead ? deadHeatPlace : "", dead ? "平頭第" + deadHeatPlace + "名" : ""));
        }
        for (Map<String, Object> r : race.runners()) {
            if (Boolean.TRUE.equals(r.get("scr"))) {
                rows.add(resultRow(r, 99, "", "", ""));
            }
        }
        return rows;
    }

    private Map<String, Object> resultRow(Map<String, Object> r, int place, String time, String place98, String info) {
        return Json.obj("place", place, "no", r.get("no"), "name", horseName(r), "horseid", r.get("horseid"),
                "jockey", name("jockeys", str(r, "jockeyid")), "finishtime", time, "place98", place98, "place98info", info);
    }

    /** Per $10: win, place (first three), quinella and quinella place, at the race's odds. */
    private List<Object> dividends(Race race) {
        double[] chance = chances(race, bumps.getOrDefault(race.file, 0));
        List<Object> finish = list(race.race, "finish");
        int[] top = new int[3];
        for (int k = 0; k < 3; k++) {
            top[k] = race.runners().indexOf(runner(race, (String) finish.get(k)));
        }
        List<Object> rows = new ArrayList<>();
        rows.add(dividend("獨贏", finish.get(0), rounded(PAYBACK / chance[top[0]])));
        for (int k = 0; k < 3; k++) {
            rows.add(dividend("位置", finish.get(k), placeOdds(rounded(PAYBACK / chance[top[k]]))));
        }
        rows.add(dividend("連贏", pair(finish, 0, 1), rounded(PAYBACK / pairChance(chance[top[0]], chance[top[1]]))));
        for (int[] p : new int[][] {{0, 1}, {0, 2}, {1, 2}}) {
            double q = rounded(PAYBACK / pairChance(chance[top[p[0]]], chance[top[p[1]]]));
            rows.add(dividend("位置Q", pair(finish, p[0], p[1]), quinellaPlaceOdds(q)));
        }
        return rows;
    }

    private static Map<String, Object> dividend(String pool, Object combination, double odds) {
        return Json.obj("pool", pool, "combination", combination, "dividend", String.format(Locale.ROOT, "%.2f", odds * 10));
    }

    private static String pair(List<Object> finish, int a, int b) {
        int x = Integer.parseInt((String) finish.get(a));
        int y = Integer.parseInt((String) finish.get(b));
        return Math.min(x, y) + "," + Math.max(x, y);
    }

    // ---- details

    private Map<String, Object> horse(String id, String host) {
        Map<String, Object> horse = entry("horses", "horses", id);
        if (horse == null) {
            return null;
        }
        List<String> entries = new ArrayList<>();
        forEachRunner((meeting, race, r) -> {
            if (str(r, "horseid").equals(id)) {
                entries.add(meeting.get("racedate") + " 第" + race.get("number") + "場 " + r.get("no") + "號 " + name("jockeys", str(r, "jockeyid")));
            }
        });
        return Json.obj("title", horse.get("name"),
                "subtitle", horse.get("age") + "歲 / " + horse.get("colour") + " / " + horse.get("sex") + ", " + name("trainers", str(horse, "trainerid")),
                "image", "https://" + host + "/images/" + id + ".png",
                "rows", List.of(Json.obj("title", "父系", "text", horse.get("sire")), Json.obj("title", "母系", "text", horse.get("dam")),
                        Json.obj("title", "馬主", "text", horse.get("owner")), Json.obj("title", "近期賽事", "text", String.join("\n", entries))));
    }

    /** A jockey ("jockeys") or trainer ("trainers"): the season's figures and this data's rides. */
    private Map<String, Object> person(String id, String kind, String subtitle) {
        Map<String, Object> person = entry("people", kind, id);
        if (person == null) {
            return null;
        }
        long starts = ((Number) person.get(kind.equals("jockeys") ? "rides" : "starts")).longValue();
        long wins = ((Number) person.get("wins")).longValue();
        List<String> entries = new ArrayList<>();
        forEachRunner((meeting, race, r) -> {
            Map<String, Object> horse = entry("horses", "horses", str(r, "horseid"));
            if (id.equals(kind.equals("jockeys") ? str(r, "jockeyid") : str(horse, "trainerid"))) {
                entries.add(meeting.get("racedate") + " 第" + race.get("number") + "場 " + r.get("no") + "號 " + horse.get("name"));
            }
        });
        List<Object> rows = new ArrayList<>();
        rows.add(kind.equals("jockeys") ? Json.obj("title", "國籍", "text", person.get("country")) : Json.obj("title", "馬房", "text", person.get("stable")));
        rows.add(Json.obj("title", "本季出賽", "text", String.valueOf(starts)));
        rows.add(Json.obj("title", "本季頭馬", "text", String.valueOf(wins)));
        rows.add(Json.obj("title", "勝出率", "text", String.format(Locale.ROOT, "%.1f%%", 100.0 * wins / starts)));
        rows.add(Json.obj("title", "近期賽事", "text", String.join("\n", entries)));
        return Json.obj("title", person.get("name"), "subtitle", subtitle, "rows", rows);
    }

    private interface RunnerVisitor {
        void visit(Map<String, Object> meeting, Map<String, Object> race, Map<String, Object> runner);
    }

    private void forEachRunner(RunnerVisitor visitor) {
        meetingFiles().map(this::file).forEach(meeting -> {
            for (Map<String, Object> race : rows(meeting, "races")) {
                for (Map<String, Object> r : rows(race, "runners")) {
                    visitor.visit(meeting, race, r);
                }
            }
        });
    }

    // ---- odds

    /** Each runner's chance of winning (0 when scratched), from its rating, shifted per bump. */
    private static double[] chances(Race race, int bump) {
        List<Map<String, Object>> runners = race.runners();
        double[] chance = new double[runners.size()];
        double sum = 0;
        for (int i = 0; i < chance.length; i++) {
            Map<String, Object> r = runners.get(i);
            if (!Boolean.TRUE.equals(r.get("scr"))) {
                chance[i] = Math.exp(Integer.parseInt(str(r, "rating")) / 8.0) * (0.85 + 0.3 * noise(str(r, "horseid"), bump));
                sum += chance[i];
            }
        }
        for (int i = 0; i < chance.length; i++) {
            chance[i] /= sum;
        }
        return chance;
    }

    private static double[] winOdds(Race race, int bump) {
        return Arrays.stream(chances(race, bump)).map(c -> c == 0 ? 0 : rounded(PAYBACK / c)).toArray();
    }

    private static double placeOdds(double win) {
        return win == 0 ? 0 : rounded(1 + (win - 1) / 3.5);
    }

    private static double quinellaPlaceOdds(double quinella) {
        return rounded(Math.max(1, quinella / 3));
    }

    /** The chance that two runners fill the first two places, in either order. */
    private static double pairChance(double a, double b) {
        return a * b / (1 - a) + b * a / (1 - b);
    }

    /** Odds as shown: at least 1.1, one decimal below 100, whole from 100, at most 999. */
    private static double rounded(double odds) {
        double o = Math.min(999, Math.max(1.1, odds));
        return o >= 100 ? Math.round(o) : Math.round(o * 10) / 10.0;
    }

    private static String odds(double odds) {
        return odds == 0 ? "--" : odds >= 100 ? String.valueOf((long) odds) : String.format(Locale.ROOT, "%.1f", odds);
    }

    /** "key=odds=level;..." (levels as below). */
    private static String table(List<String> keys, List<Double> odds) {
        int[] levels = levels(odds.stream().mapToDouble(Double::doubleValue).toArray());
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < keys.size(); k++) {
            out.append(k == 0 ? "" : ";").append(keys.get(k)).append('=').append(odds(odds.get(k))).append('=').append(levels[k]);
        }
        return out.toString();
    }

    /** 1, 2 and 3 for the three lowest odds (0 is a scratched runner), 0 for the rest. */
    private static int[] levels(double[] odds) {
        int[] levels = new int[odds.length];
        for (int i = 0; i < odds.length; i++) {
            int lower = 0;
            for (double o : odds) {
                lower += o > 0 && o < odds[i] ? 1 : 0;
            }
            levels[i] = odds[i] > 0 && lower < 3 ? lower + 1 : 0;
        }
        return levels;
    }

    /** A number in [0, 1) fixed by the key and n. */
    private static double noise(String key, int n) {
        int h = (key + "#" + n).hashCode() * 0x9E3779B9;
        return ((h ^ (h >>> 15)) & 0xFFFF) / 65536.0;
    }

    // ---- small readers

    private Map<String, Object> runner(Race race, String no) {
        return race.runners().stream().filter(r -> str(r, "no").equals(no)).findFirst().orElseThrow();
    }

    /** An entry of a data file's table ("horses", "jockeys" or "trainers"), or null. */
    private Map<String, Object> entry(String file, String table, String id) {
        return cast(map(file(file), table).get(id));
    }

    private String horseName(Map<String, Object> runner) {
        return str(entry("horses", "horses", str(runner, "horseid")), "name");
    }

    /** A jockey's or trainer's name; "" for none. */
    private String name(String table, String id) {
        Map<String, Object> person = entry("people", table, id);
        return person == null ? "" : str(person, "name");
    }

    private static String str(Map<String, Object> map, String key) {
        return String.valueOf(map.get(key));
    }

    private static Map<String, Object> map(Map<String, Object> map, String key) {
        return cast(map.get(key));
    }

    private static List<Object> list(Map<String, Object> map, String key) {
        return cast(map.get(key));
    }

    private static List<Map<String, Object>> rows(Map<String, Object> map, String key) {
        return cast(map.get(key));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }
}
