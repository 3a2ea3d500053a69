/*
 * LOCAL STAND-IN for the PK (weight-loss contest) part of GoLite's backend: /golite/weight/... and
 * /golite/tPkRoomMessage/... (outside-hosts.md §1.2 "PK contests" and §1.3).
 *
 * Model. A room has an owner and at most one opponent. pkStatus: "0" waiting for an opponent,
 * "1" matched but before startDate, "2" ongoing, "3" finished, "4" cancelled. A user is in at most
 * one active (0/1/2) room and has at most one pending join request. Days are calendar days in the
 * server's time zone; the app sends ms, replies carry epoch SECONDS as integer strings
 * (startDate, endDate = start + durationDays-1 days, expirationTime, weightDate).
 * Status moves with time on every request: a waiting room expires 24 h after creation ("4",
 * autoEnded "1"); "1" becomes "2" on startDate; "2" becomes "3" after endDate, with a verdict.
 *
 * SCORING RULE (one rule for day scores, ranks and verdicts):
 *   A member's day weight is that day's morning weight, else the evening weight.
 *   Day score = 0 if the member did not weigh in that day; otherwise
 *       10 (check-in) + progress, progress = clamp(round(10 x delta), 0, 20), where
 *       delta = previous weight - day weight when losing (weightType 2, the default),
 *               day weight - previous weight when gaining (weightType 1),
 *       and "previous weight" is the member's latest weight in this room on an earlier day
 *       (weights sent before startDate count as a baseline); no previous weight -> progress 0.
 *   So 1 point per 0.1 kg in the member's direction, at most 30 points a day.
 *   Day winner = the higher day score (none on a tie). Room rank score = both members' day scores
 *   summed over today (DAY) or Monday..today (WEEK), over ongoing rooms, highest first.
 *   Verdict when the contest ends: higher total score wins; ties go to more check-in days, then
 *   larger total change in the member's direction, then the owner. Cancelling an ongoing contest
 *   (cancelPkInAdvance) makes a verdict at once with pkStatus "4": the member who cancelled forfeits.
 *   Cancelling before the start makes no verdict.
 */
package emmo.golite.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static emmo.golite.stubs.server.StubServer.*;

final class Pk {
    static final ZoneId ZONE = ZoneId.systemDefault();

    static final class Room {
        String id, name, penalties, owner, opponent, status = "0", joinCode, endBy, endTime, autoEnded = "0", winner, verdictId;
        LocalDate start; int days; long created, modified, expiration;
        final List<String> applicants = new ArrayList<>();
        LocalDate end() { return start.plusDays(days - 1); }
        boolean member(String uid) { return uid.equals(owner) || uid.equals(opponent); }
        String other(String uid) { return uid.equals(owner) ? opponent : owner; }
        boolean active() { return status.equals("0") || status.equals("1") || status.equals("2"); }
    }

    /** One member's day in a room. */
    static final class Day { Double morning, night; int encourage; Double w() { return morning != null ? morning : night; } }

    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, TreeMap<LocalDate, Day>> days = new HashMap<>();   // room|user -> day -> weights
    final Map<String, Integer> weightType = new HashMap<>();              // room|user -> 1 gain / 2 lose
    final List<JSONObject> verdicts = new ArrayList<>();
    final Map<String, List<JSONObject>> talk = new HashMap<>();
    final List<JSONObject> reminders = new ArrayList<>();
    long seq = 500000;

    static void routes() {
        authed("/golite/weight/pkRoom/hasPKRequest", (b, me, ex) -> obj("hasRequest", pk.pendingRoomOf(me.id) != null));
        authed("/golite/weight/pkRoom/create", (b, me, ex) -> pk.create(me.id, b));
        authed("/golite/weight/pkRoom/getPkInfo", (b, me, ex) -> {
            Room r = pk.active(me.id);
            return obj("pkTotalMsg", r == null ? null : pk.totalMsg(r, me.id));
        });
        authed("/golite/weight/pkRoom/searchPkRoomByCode", (b, me, ex) -> pk.search(me.id, need(b, "joinCode", "joinCode")));
        authed("/golite/weight/pkRoom/join", (b, me, ex) -> pk.join(me.id, pk.room(b)));
        authed("/golite/weight/pkRoom/getOpponentInfo", (b, me, ex) -> pk.applicants(me.id, pk.room(b)));
        authed("/golite/weight/pkRoom/agreeToJoin", (b, me, ex) -> pk.answer(me.id, pk.room(b), need(b, "opponentUserId", "opponentUserId"), true));
        authed("/golite/weight/pkRoom/disagreeToJoin", (b, me, ex) -> pk.answer(me.id, pk.room(b), need(b, "opponentUserId", "opponentUserId"), false));
        authed("/golite/weight/pkRoom/delete", (b, me, ex) -> pk.delete(me.id, pk.room(b)));
        authed("/golite/weight/pkRoom/cancelPkInAdvance", (b, me, ex) -> pk.cancel(me.id, pk.room(b)));
        authed("/golite/weight/weightRecord/upload", (b, me, ex) -> pk.upload(me.id, pk.room(b), b));
        authed("/golite/weight/pkRoom/listPkRoomBothWeight", (b, me, ex) -> pk.bothWeights(me.id, pk.room(b)));
        authed("/golite/weight/pkRoom/listPkRank", (b, me, ex) -> pk.rank(me.id, str(b, "rankType"), str(b, "pkRoomId")));
        authed("/golite/weight/weightRecord/encourage", (b, me, ex) -> pk.encourage(me.id, pk.room(b), str(b, "userId"), b.getLongValue("weightDate")));
        authed("/golite/weight/weightRecord/pushClockIn", (b, me, ex) -> pk.pushClockIn(me.id, pk.room(b)));
        authed("/golite/weight/pkVerdict/notReadPkVerdict", (b, me, ex) -> obj("pkVerdict", pk.unreadVerdict(me.id)));
        authed("/golite/weight/pkVerdict/list", (b, me, ex) -> obj("pkVerdictList", pk.verdictList(me.id)));
        authed("/golite/weight/pkVerdict/view", (b, me, ex) -> pk.viewVerdict(me.id, str(b, "pkVerdictId"), str(b, "pkRoomId")));
        authed("/golite/tPkRoomMessage/list", (b, me, ex) -> pk.talkList(me.id, pk.room(b), b.getIntValue("current"), b.getIntValue("size")));
        authed("/golite/tPkRoomMessage/add", (b, me, ex) -> pk.talkAdd(me.id, pk.room(b), str(b, "content")));
        authed("/golite/tPkRoomMessage/del", (b, me, ex) -> pk.talkDel(me.id, need(b, "id", "id")));
    }

    // ---------------------------------------------------------------- time and lookup

    static LocalDate today() { return Instant.ofEpochMilli(now()).atZone(ZONE).toLocalDate(); }
    /** Accepts ms or seconds. */
    static LocalDate dayOf(long t) { return Instant.ofEpochMilli(t < 100_000_000_000L ? t * 1000 : t).atZone(ZONE).toLocalDate(); }
    static String sec(LocalDate d) { return String.valueOf(d.atStartOfDay(ZONE).toEpochSecond()); }
    static String key(Room r, String uid) { return r.id + "|" + uid; }
    static String kg(double v) { return String.format(Locale.ROOT, "%.2f", v).replaceAll("0$", ""); }

    Room room(JSONObject b) {
        Room r = rooms.get(need(b, "pkRoomId", "pkRoomId"));
        if (r == null) throw new Fail(1002, "PK room not found");
        return r;
    }

    Room active(String uid) {
        for (Room r : rooms.values()) if (r.active() && r.member(uid)) return r;
        return null;
    }

    JSONObject activeRoomOf(String uid) { Room r = active(uid); return r == null ? null : roomJson(r, uid); }

    Room pendingRoomOf(String uid) {
        for (Room r : rooms.values()) if (r.status.equals("0") && r.applicants.contains(uid)) return r;
        return null;
    }

    Room memberRoom(String uid, Room r) {
        if (!r.member(uid)) throw new Fail(1003, "you are not in this PK room");
        return r;
    }

    /** Moves every room along with the (possibly shifted) clock. */
    void advance() {
        LocalDate today = today();
        for (Room r : rooms.values()) {
            if (r.status.equals("0") && now() / 1000 > r.expiration) {
                r.status = "4"; r.autoEnded = "1"; r.applicants.clear(); r.modified = now();
            }
            if (r.status.equals("1") && !today.isBefore(r.start)) { r.status = "2"; r.modified = now(); }
            if (r.status.equals("2") && today.isAfter(r.end())) { r.autoEnded = "1"; finish(r, "3", null); }
        }
    }

    // ---------------------------------------------------------------- rooms

    JSONObject roomJson(Room r, String viewer) {
        long countdown = Math.max(0, ChronoUnit.DAYS.between(today(), r.start));
        return obj("userId", viewer, "pkRoomId", r.id, "pkName", r.name, "penalties", r.penalties, "ownerUserId", r.owner,
                "opponentUserId", r.opponent, "pkStatus", r.status, "startDate", sec(r.start), "durationDays", String.valueOf(r.days),
                "endDate", sec(r.end()), "privacyMode", "0", "joinCode", r.joinCode, "endRequestBy", r.endBy,
                "endRequestTime", r.endTime, "autoEnded", r.autoEnded, "winnerUserId", r.winner, "pkVerdictId", r.verdictId,
                "gmtCreate", String.valueOf(r.created), "gmtModified", String.valueOf(r.modified),
                "expirationTime", String.valueOf(r.expiration), "countdownDays", String.valueOf(countdown));
    }

    JSONObject totalMsg(Room r, String viewer) {
        return obj("pkRoom", roomJson(r, viewer), "ownerUserInfo", backend.pub(r.owner),
                "opponentUserInfo", r.opponent == null ? null : backend.pub(r.opponent));
    }

    Object create(String uid, JSONObject b) {
        String name = need(b, "pkName", "pkName");
        if (name.length() > 30) throw new Fail(1001, "pkName is too long");
        if (Backend.sensitiveWord(name) != null) throw new Fail(1001, "pkName contains a sensitive word");
        int d = b.getIntValue("durationDays");
        if (!List.of(7, 14, 21, 30, 60, 120).contains(d)) throw new Fail(1001, "durationDays must be 7, 14, 21, 30, 60 or 120");
        long startMs = b.getLongValue("startDate");
        if (startMs <= 0) throw new Fail(1001, "startDate is required");
        LocalDate start = dayOf(startMs);
        if (start.isBefore(today())) throw new Fail(1001, "startDate is in the past");
        if (active(uid) != null) throw new Fail(1003, "you are already in a PK");
        for (Room p : rooms.values()) p.applicants.remove(uid);   // creating drops the user's pending request
        Room r = new Room();
        r.id = String.valueOf(++seq); r.name = name; r.penalties = str(b, "penalties"); r.owner = uid;
        r.start = start; r.days = d; r.created = r.modified = now(); r.expiration = now() / 1000 + 86_400;
        do r.joinCode = digits(6); while (search(uid, r.joinCode).get("pkTotalMsg") != null);
        rooms.put(r.id, r);
        return roomJson(r, uid);
    }

    JSONObject search(String uid, String code) {
        for (Room r : rooms.values())
            if (r.status.equals("0") && r.joinCode.equals(code)) return obj("pkTotalMsg", totalMsg(r, uid));
        return obj("pkTotalMsg", null);
    }

    Object join(String uid, Room r) {
        if (r.owner.equals(uid)) throw new Fail(1003, "you cannot join your own PK");
        if (!r.status.equals("0")) throw new Fail(1003, r.opponent != null ? "this PK is full" : "this PK is no longer open");
        if (active(uid) != null) throw new Fail(1003, "you are already in a PK");
        for (Room p : rooms.values()) p.applicants.remove(uid);   // one pending request per user
        r.applicants.add(uid);
        log("push JOIN_REQUEST(5) to " + r.owner + ": user " + uid + " asks to join room " + r.id);
        return null;
    }

    Object applicants(String uid, Room r) {
        JSONArray a = new JSONArray();
        if (r.owner.equals(uid)) for (String id : r.applicants) a.add(backend.pub(id));
        return obj("opponentInfoList", a);
    }

    Object answer(String uid, Room r, String applicant, boolean agree) {
        if (!r.owner.equals(uid)) throw new Fail(1003, "only the room owner can answer join requests");
        if (!r.applicants.contains(applicant)) throw new Fail(1002, "no pending request from this user");
        if (!agree) {
            r.applicants.remove(applicant);
            log("push JOIN_REJECT(7) to " + applicant);
            return null;
        }
        if (!r.status.equals("0")) throw new Fail(1003, "this PK is no longer open");
        if (active(applicant) != null) { r.applicants.remove(applicant); throw new Fail(1003, "that user is already in another PK"); }
        r.applicants.clear();
        r.opponent = applicant;
        r.status = today().isBefore(r.start) ? "1" : "2";
        r.modified = now();
        log("push JOIN_ACCEPT(6) to " + applicant + " for room " + r.id);
        return null;
    }

    Object delete(String uid, Room r) {
        if (!r.owner.equals(uid)) throw new Fail(1003, "only the room owner can delete it");
        if (!r.status.equals("0")) throw new Fail(1003, "only a waiting PK can be deleted; cancel it instead");
        r.status = "4"; r.applicants.clear(); r.endBy = uid; r.endTime = String.valueOf(now() / 1000); r.modified = now();
        return null;
    }

    Object cancel(String uid, Room r) {
        memberRoom(uid, r);
        if (r.status.equals("0")) return delete(uid, r);
        if (!r.active()) throw new Fail(1003, "this PK has already ended");
        r.endBy = uid; r.endTime = String.valueOf(now() / 1000);
        if (r.status.equals("2")) finish(r, "4", uid);
        else { r.status = "4"; r.modified = now(); }
        log("push DISMISS(10) to " + r.other(uid) + " for room " + r.id);
        return null;
    }

    void onUserDeleted(String uid) {
        for (Room r : rooms.values()) {
            r.applicants.remove(uid);
            if (!r.active() || !r.member(uid)) continue;
            if (r.status.equals("2")) { r.endBy = uid; finish(r, "4", uid); } else { r.status = "4"; r.modified = now(); }
        }
    }

    // ---------------------------------------------------------------- weights and scores

    Object upload(String uid, Room r, JSONObject b) {
        memberRoom(uid, r);
        if (!r.status.equals("1") && !r.status.equals("2")) throw new Fail(1003, "weights can only be sent to a matched or ongoing PK");
        double w = b.getDoubleValue("weight");
        if (w < 20 || w > 400) throw new Fail(1001, "weight must be between 20 and 400 kg");
        long t = b.getLongValue("weightDate");
        if (t <= 0) throw new Fail(1001, "weightDate is required");
        LocalDate d = dayOf(t);
        if (d.isAfter(today())) throw new Fail(1001, "weightDate is in the future");
        if (d.isAfter(r.end())) throw new Fail(1003, "weightDate is after the end of this PK");
        int m = b.getIntValue("meridiemState");
        if (m != 1 && m != 2) throw new Fail(1001, "meridiemState must be 1 (morning) or 2 (evening)");
        int type = b.getIntValue("weightType");
        if (type == 1 || type == 2) weightType.put(key(r, uid), type);
        Day day = days.computeIfAbsent(key(r, uid), k -> new TreeMap<>()).computeIfAbsent(d, k -> new Day());
        if (m == 1) day.morning = w; else day.night = w;
        r.modified = now();
        return null;
    }

    int type(Room r, String uid) { return weightType.getOrDefault(key(r, uid), 2); }

    Day day(Room r, String uid, LocalDate d) {
        TreeMap<LocalDate, Day> m = days.get(key(r, uid));
        return m == null ? null : m.get(d);
    }

    /** Latest weight strictly before d (pre-start weights included), or null. */
    Double previous(Room r, String uid, LocalDate d) {
        TreeMap<LocalDate, Day> m = days.get(key(r, uid));
        if (m == null) return null;
        for (Map.Entry<LocalDate, Day> e = m.lowerEntry(d); e != null; e = m.lowerEntry(e.getKey()))
            if (e.getValue().w() != null) return e.getValue().w();
        return null;
    }

    /** Latest weight before startDate, else the first one sent in the contest, else the profile's initialWeight. */
    Double startWeight(Room r, String uid) {
        Double s = previous(r, uid, r.start);
        TreeMap<LocalDate, Day> m = days.get(key(r, uid));
        if (s == null && m != null) for (Day day : m.values()) if (day.w() != null) { s = day.w(); break; }
        String iw = backend.pub(uid).getString("initialWeight");
        if (s == null && iw != null && iw.matches("\\d+(\\.\\d+)?")) s = Double.valueOf(iw);
        return s;
    }

    /** The scoring rule from the header comment. */
    int score(Room r, String uid, LocalDate d) {
        Day day = day(r, uid, d);
        if (day == null || day.w() == null) return 0;
        Double prev = previous(r, uid, d);
        if (prev == null) return 10;
        double delta = type(r, uid) == 1 ? day.w() - prev : prev - day.w();
        return 10 + (int) Math.max(0, Math.min(20, Math.round(delta * 10)));
    }

    LocalDate lastScoredDay(Room r) { LocalDate t = today(); return t.isBefore(r.end()) ? t : r.end(); }

    JSONObject weightRow(Room r, String uid, LocalDate d, String dayWinner) {
        Day day = day(r, uid, d);
        if (day == null) day = new Day();   // a member who has not weighed in that day still has a row (clockIn "0")
        JSONObject p = backend.pub(uid);
        Double w = day.w(), prev = previous(r, uid, d);
        Double base = startWeight(r, uid);
        int s = score(r, uid, d);
        String sub = null, symbol = null, rate = null, step = null;
        if (w != null && prev != null) {
            sub = kg(Math.abs(w - prev));
            symbol = w < prev ? "1" : "2";
            rate = String.format(Locale.ROOT, "%.2f", (w - prev) / prev * 100);
            step = kg(w) + "/" + kg(prev);
        }
        return obj("pkRoomId", r.id, "userId", uid, "username", p.getString("username"), "nickname", p.getString("username"),
                "avatarUrl", p.getString("avatarUrl"), "weightType", String.valueOf(type(r, uid)),
                "morningWeight", day.morning == null ? null : kg(day.morning), "nightWeight", day.night == null ? null : kg(day.night),
                "yesterdayWeight", prev == null ? null : kg(prev), "subWeight", sub, "symbol", symbol,
                "weightScore", String.valueOf(s), "weightDate", sec(d), "defalutWeight", base == null ? null : kg(base),
                "clockIn", w != null ? "1" : "0", "encourageNums", String.valueOf(day.encourage),
                "weightStep", step, "weightRate", rate, "rank", dayWinner == null ? null : (dayWinner.equals(uid) ? "1" : "2"),
                "weightScoreText", w == null ? "0" : "10+" + (s - 10));
    }

    String dayWinner(Room r, LocalDate d) {
        int a = score(r, r.owner, d), b = r.opponent == null ? 0 : score(r, r.opponent, d);
        return a == b ? null : (a > b ? r.owner : r.opponent);
    }

    /** One item per day from startDate to min(today, endDate); myself/opponent relative to the caller. */
    Object bothWeights(String uid, Room r) {
        memberRoom(uid, r);
        JSONArray a = new JSONArray();
        String other = r.other(uid);
        if (!r.status.equals("0") && !r.status.equals("1") && other != null)
            for (LocalDate d = r.start; !d.isAfter(lastScoredDay(r)); d = d.plusDays(1)) {
                String win = dayWinner(r, d);
                a.add(obj("pkRoomId", r.id, "winnerUserId", win == null ? "" : win, "weightDate", sec(d),
                        "myselfWeight", weightRow(r, uid, d, win), "opponentWeight", weightRow(r, other, d, win)));
            }
        return obj("pkRoomBothWeightList", a);
    }

    Object rank(String uid, String type, String roomId) {
        LocalDate to = today(), from = "WEEK".equalsIgnoreCase(type) ? to.with(DayOfWeek.MONDAY) : to;
        List<Object[]> scored = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (!r.status.equals("2")) continue;
            int s = 0;
            LocalDate a = from.isBefore(r.start) ? r.start : from, z = to.isAfter(r.end()) ? r.end() : to;
            for (LocalDate d = a; !d.isAfter(z); d = d.plusDays(1)) s += score(r, r.owner, d) + score(r, r.opponent, d);
            scored.add(new Object[]{r, s});
        }
        scored.sort(Comparator.comparingInt((Object[] x) -> -(Integer) x[1]).thenComparing(x -> ((Room) x[0]).id));
        Room mine = roomId.isEmpty() ? active(uid) : rooms.get(roomId);
        JSONArray list = new JSONArray();
        JSONObject my = null;
        for (int i = 0; i < scored.size(); i++) {
            Room r = (Room) scored.get(i)[0];
            JSONObject o = backend.pub(r.owner), p = backend.pub(r.opponent);
            JSONObject item = obj("pkRoomId", r.id, "pkName", r.name, "ownerUserId", r.owner, "ownerUsername", o.get("username"),
                    "ownerAvatarUrl", o.get("avatarUrl"), "opponentUserId", r.opponent, "opponentUsername", p.get("username"),
                    "opponentAvatarUrl", p.get("avatarUrl"), "rank", String.valueOf(i + 1), "score", String.valueOf(scored.get(i)[1]));
            list.add(item);
            if (r == mine) my = item;
        }
        return obj("rankList", list, "myRank", my);
    }

    Object encourage(String uid, Room r, String target, long weightDate) {
        memberRoom(uid, r);
        if (!r.status.equals("2")) throw new Fail(1003, "this PK is not ongoing");
        // The app sends either the encouraged member or (from one screen) the caller itself: then it means the other member.
        String who = target.isEmpty() || target.equals(uid) || !r.member(target) ? r.other(uid) : target;
        LocalDate d = weightDate > 0 ? dayOf(weightDate) : today();
        if (d.isBefore(r.start) || d.isAfter(lastScoredDay(r))) throw new Fail(1001, "weightDate is outside this PK");
        days.computeIfAbsent(key(r, who), k -> new TreeMap<>()).computeIfAbsent(d, k -> new Day()).encourage++;
        return null;
    }

    Object pushClockIn(String uid, Room r) {
        memberRoom(uid, r);
        if (!r.status.equals("2")) throw new Fail(1003, "this PK is not ongoing");
        String to = r.other(uid);
        reminders.add(obj("pkRoomId", r.id, "from", uid, "to", to, "time", now()));
        log("push TAP(11) to " + to + ": reminder from " + uid + " to weigh in (room " + r.id + ")");
        return null;
    }

    // ---------------------------------------------------------------- verdicts

    /** Ends the room with status "3" (finished) or "4" (cancelled; forfeit = who cancelled) and records the verdict. */
    void finish(Room r, String status, String forfeit) {
        r.status = status; r.modified = now();
        if (r.opponent == null) return;
        LocalDate last = lastScoredDay(r);
        String[] ids = {r.owner, r.opponent};
        int[] total = new int[2], clock = new int[2];
        double[] startW = new double[2], endW = new double[2], change = new double[2];
        for (int i = 0; i < 2; i++) {
            for (LocalDate d = r.start; !d.isAfter(last); d = d.plusDays(1)) {
                total[i] += score(r, ids[i], d);
                Day day = day(r, ids[i], d);
                if (day != null && day.w() != null) clock[i]++;
            }
            Double s = startWeight(r, ids[i]), e = previous(r, ids[i], last.plusDays(1));
            startW[i] = s == null ? 0 : s; endW[i] = e == null ? startW[i] : e;
            change[i] = type(r, ids[i]) == 1 ? endW[i] - startW[i] : startW[i] - endW[i];
        }
        int win;
        if (forfeit != null) win = forfeit.equals(ids[0]) ? 1 : 0;
        else if (total[0] != total[1]) win = total[0] > total[1] ? 0 : 1;
        else if (clock[0] != clock[1]) win = clock[0] > clock[1] ? 0 : 1;
        else if (change[0] != change[1]) win = change[0] > change[1] ? 0 : 1;
        else win = 0;
        int lose = 1 - win;
        JSONObject w = backend.pub(ids[win]), l = backend.pub(ids[lose]), o = backend.pub(r.owner);
        r.winner = ids[win]; r.verdictId = String.valueOf(++seq);
        String t = String.valueOf(now());
        verdicts.add(obj("pkVerdictId", r.verdictId, "pkRoomId", r.id, "ownerName", o.get("username"), "pkName", r.name,
                "startDate", sec(r.start), "durationDays", String.valueOf(r.days), "endDate", sec(r.end()), "pkStatus", status,
                "autoEnded", r.autoEnded, "winnerUserId", ids[win], "penalties", r.penalties,
                "winnerUsername", w.get("username"), "winnerAvatarUrl", w.get("avatarUrl"),
                "loserUserId", ids[lose], "loserUsername", l.get("username"), "loserAvatarUrl", l.get("avatarUrl"),
                "reason", forfeit != null ? "cancelled in advance by " + forfeit : "finished",
                "winnerScore", String.valueOf(total[win]), "winnerWeightStart", kg(startW[win]), "winnerWeightEnd", kg(endW[win]),
                "winnerWeightType", String.valueOf(type(r, ids[win])), "winerClockinDays", String.valueOf(clock[win]),
                "loserScore", String.valueOf(total[lose]), "loserWeightStart", kg(startW[lose]), "loserWeightEnd", kg(endW[lose]),
                "loserWeightType", String.valueOf(type(r, ids[lose])), "loserClockinDays", String.valueOf(clock[lose]),
                "penaltyExecuted", "0", "winerIsRead", "0", "loserIsRead", "0", "gmtCreate", t, "gmtModified", t));
        log("push END(9) for room " + r.id + ": winner " + ids[win]);
    }

    private static String readKey(JSONObject v, String uid) { return uid.equals(v.getString("winnerUserId")) ? "winerIsRead" : "loserIsRead"; }

    private static JSONObject forViewer(JSONObject v, String uid) {
        JSONObject c = v.clone();
        c.put("currentUserWinFlag", uid.equals(v.getString("winnerUserId")) ? "1" : "0");
        c.put("isRead", v.getString(readKey(v, uid)));
        return c;
    }

    private boolean involved(JSONObject v, String uid) { return uid.equals(v.getString("winnerUserId")) || uid.equals(v.getString("loserUserId")); }

    Object unreadVerdict(String uid) {
        for (int i = verdicts.size() - 1; i >= 0; i--) {
            JSONObject v = verdicts.get(i);
            if (involved(v, uid) && "0".equals(v.getString(readKey(v, uid)))) return forViewer(v, uid);
        }
        return null;
    }

    Object verdictList(String uid) {
        JSONArray a = new JSONArray();
        for (int i = verdicts.size() - 1; i >= 0; i--) if (involved(verdicts.get(i), uid)) a.add(forViewer(verdicts.get(i), uid));
        return a;
    }

    Object viewVerdict(String uid, String verdictId, String roomId) {
        for (JSONObject v : verdicts)
            if (involved(v, uid) && (verdictId.equals(v.getString("pkVerdictId")) || verdictId.isEmpty() && roomId.equals(v.getString("pkRoomId")))) {
                v.put(readKey(v, uid), "1");
                return "read";
            }
        throw new Fail(1002, "verdict not found");
    }

    // ---------------------------------------------------------------- talk

    Object talkList(String uid, Room r, int current, int size) {
        memberRoom(uid, r);
        current = Math.max(1, current);
        size = size <= 0 ? 20 : Math.min(size, 100);
        List<JSONObject> all = talk.getOrDefault(r.id, List.of());
        JSONArray page = new JSONArray();
        for (int i = all.size() - 1 - (current - 1) * size, n = 0; i >= 0 && n < size; i--, n++) page.add(all.get(i));
        return obj("records", page, "size", size, "current", current, "total", all.size(), "pages", (all.size() + size - 1) / size);
    }

    Object talkAdd(String uid, Room r, String content) {
        memberRoom(uid, r);
        if (content.isEmpty()) throw new Fail(1001, "content is required");
        if (content.length() > 500) throw new Fail(1001, "content is too long");
        if (Backend.sensitiveWord(content) != null) throw new Fail(1001, "content contains a sensitive word");
        JSONObject p = backend.pub(uid);
        JSONObject m = obj("id", String.valueOf(++seq), "userId", uid, "pkRoomId", r.id, "content", content, "createBy", uid,
                "createTime", now(), "avatarUrl", p.get("avatarUrl"), "userName", p.get("username"));
        talk.computeIfAbsent(r.id, k -> new ArrayList<>()).add(m);
        if (r.other(uid) != null) log("push LEAVE_MESSAGE(13) to " + r.other(uid) + ": " + content);
        return m;
    }

    Object talkDel(String uid, String id) {
        for (List<JSONObject> l : talk.values())
            for (JSONObject m : l)
                if (id.equals(m.getString("id"))) {
                    if (!uid.equals(m.getString("userId"))) throw new Fail(1003, "only the author can delete a message");
                    l.remove(m);
                    return null;
                }
        throw new Fail(1002, "message not found");
    }
}
