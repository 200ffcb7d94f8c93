/*
 * CalcEndpoints - the calculator half of the stand-in for the app's calc server ("lccalc/*.php").
 *
 * The real server is not available, so tests and local runs talk to this stub instead. StubServer
 * does the HTTP side (routing, form decoding) and hands each company-calculator request to
 * handle(name, form), which computes the answer from the posted fields with the finance formula the
 * calculator is named for and returns the JSON text the app's Fragment reads back.
 *
 * Conventions the clients rely on (see each Fragment's beginCalc/run):
 *  - rates are posted in percent ("5" means 5%), terms in years, days as whole days;
 *  - every value is read back with getString(...) and then Double/Float/Integer.parseXxx, so all
 *    values are sent as JSON strings holding plain numbers (no grouping, no exponent);
 *  - no client checks a success flag; on a missing or non-numeric field the reply is
 *    {"error":"..."}, which the client's getString(...) turns into a logged JSONException.
 *
 * Plain JDK 17, no libraries.
 */
package lcstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class CalcEndpoints {

    private CalcEndpoints() {
    }

    /** Annual-rate shift used for the effective duration (one basis point). */
    private static final double EFF_SHIFT = 0.0001;

    /** Day-count basis for cash-discount and bill-discount figures. */
    private static final double DAY_BASIS = 360.0;

    /**
     * @param name endpoint name without ".php", e.g. "eoq"
     * @param form the decoded form fields
     * @return the JSON reply, or null when the name is not a calculator endpoint
     */
    public static String handle(String name, Map<String, String> form) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        if (n.endsWith(".php")) {
            n = n.substring(0, n.length() - 4);
        }
        Map<String, String> f = form == null ? Collections.<String, String>emptyMap() : form;
        try {
            switch (n) {
                case "bondscalculator":
                    return bondsCalculator(f);
                case "bondsyield":
                    return bondsYield(f);
                case "bondsduration":
                    return bondsDuration(f);
                case "commonstockevalue":
                    return commonStockEvalue(f);
                case "preferedstockevalue":
                    return preferedStockEvalue(f);
                case "wacc":
                    return wacc(f);
                case "eoq":
                    return eoq(f);
                case "realrate":
                    return realRate(f);
                case "discountcost":
                    return discountCost(f);
                case "billdiscount":
                    return billDiscount(f);
                case "depreciation":
                    return depreciation(f);
                case "leveragedegree":
                    return leverageDegree(f);
                default:
                    return null;
            }
        } catch (BadInput e) {
            return error(e.getMessage());
        }
    }

    // ------------------------------------------------------------------ bonds

    /** A bond kind from the "paymode" field: months between coupons, or zero-coupon / at maturity. */
    private static final class BondKind {
        final int months;          // 12, 6, 3, 1 for periodic coupons; 0 otherwise
        final boolean zeroCoupon;  // "0"
        final boolean atMaturity;  // "all": simple interest paid with principal at maturity

        BondKind(int months, boolean zeroCoupon, boolean atMaturity) {
            this.months = months;
            this.zeroCoupon = zeroCoupon;
            this.atMaturity = atMaturity;
        }

        boolean periodic() {
            return months > 0;
        }

        int perYear() {
            return 12 / months;
        }
    }

    private static BondKind bondKind(Map<String, String> f) {
        String p = f.get("paymode");
        if (p == null || p.trim().isEmpty()) {
            throw new BadInput("missing field: paymode");
        }
        switch (p.trim()) {
            case "12":
                return new BondKind(12, false, false);
            case "6":
                return new BondKind(6, false, false);
            case "3":
                return new BondKind(3, false, false);
            case "1":
                return new BondKind(1, false, false);
            case "0":
                return new BondKind(0, true, false);
            case "all":
                return new BondKind(0, false, true);
            default:
                throw new BadInput("unknown paymode: " + p + " (expected 12, 6, 3, 1, 0 or all)");
        }
    }

    /** Number of coupon periods for a periodic bond; the term must cover whole periods. */
    private static int periods(BondKind k, double years) {
        double n = years * k.perYear();
        long r = Math.round(n);
        if (r < 1 || Math.abs(n - r) > 1e-9) {
            throw new BadInput("num (years) must be a whole number of coupon periods");
        }
        return (int) r;
    }

    /**
     * Price of one bond at annual market rate y (fraction).
     * Periodic: coupons face*c/m discounted at y/m over n periods plus face.
     * Zero-coupon: face/(1+y)^T. At maturity: face*(1+c*T)/(1+y)^T (simple coupon interest).
     */
    private static double bondPrice(BondKind k, double face, double years, double c, double y) {
        if (k.periodic()) {
            int m = k.perYear();
            int n = periods(k, years);
            double r = y / m;
            double cpn = face * c / m;
            double pv = 0;
            for (int t = 1; t <= n; t++) {
                pv += cpn / Math.pow(1 + r, t);
            }
            return pv + face / Math.pow(1 + r, n);
        }
        double redemption = k.atMaturity ? face * (1 + c * years) : face;
        return redemption / Math.pow(1 + y, years);
    }

    private static void checkBondInputs(double face, double years, double c, double y) {
        if (face <= 0) {
            throw new BadInput("singlemoney (face value) must be positive");
        }
        if (years <= 0) {
            throw new BadInput("num (years) must be positive");
        }
        if (c < 0) {
            throw new BadInput("paperratio (coupon rate, %) must not be negative");
        }
        if (y <= -1) {
            throw new BadInput("realratio (market rate, %) must be above -100");
        }
    }

    /**
     * bondscalculator: paymode, totalmoney, singlemoney, num (years), paperratio (%), realratio (%).
     * Returns price (one bond), count (whole bonds = totalmoney / singlemoney) and bondslist: one
     * object per period with "1" interest expense (opening carrying value x market rate per
     * period), "2" interest paid, "3" amortisation (absolute difference of the two), "4" closing
     * carrying value, all for the whole issue, rounded to cents, the last period absorbing the
     * rounding so the issue closes at its redemption value.
     */
    private static String bondsCalculator(Map<String, String> f) {
        BondKind k = bondKind(f);
        double total = num(f, "totalmoney");
        double face = num(f, "singlemoney");
        double years = num(f, "num");
        double c = num(f, "paperratio") / 100.0;
        double y = num(f, "realratio") / 100.0;
        checkBondInputs(face, years, c, y);
        if (total <= 0) {
            throw new BadInput("totalmoney must be positive");
        }
        long count = (long) Math.floor(total / face + 1e-9);
        if (count < 1) {
            throw new BadInput("totalmoney is less than one bond's face value");
        }
        if (count > Integer.MAX_VALUE) {
            throw new BadInput("too many bonds (totalmoney / singlemoney)");
        }
        double price = round(bondPrice(k, face, years, c, y), 4);

        List<Map<String, String>> rows = new ArrayList<>();
        int periods;
        double rate;
        double paidPerPeriod;
        double redemption;
        if (k.periodic()) {
            periods = periods(k, years);
            rate = y / k.perYear();
            paidPerPeriod = round(face * count * c / k.perYear(), 2);
            redemption = round(face * count, 2);
        } else {
            // Zero-coupon / pay-at-maturity: yearly accretion rows (nothing paid until maturity),
            // only when the term is whole years.
            long ry = Math.round(years);
            periods = Math.abs(years - ry) < 1e-9 ? (int) ry : 0;
            rate = y;
            paidPerPeriod = 0;
            redemption = round(face * count * (k.atMaturity ? 1 + c * years : 1), 2);
        }
        double carrying = round(price * count, 2);
        for (int t = 1; t <= periods; t++) {
            double expense;
            double closing;
            if (t < periods) {
                expense = round(carrying * rate, 2);
                closing = round(carrying + expense - paidPerPeriod, 2);
            } else {
                closing = redemption;
                expense = round(closing - carrying + paidPerPeriod, 2);
            }
            double amort = round(Math.abs(expense - paidPerPeriod), 2);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("1", fmt(expense, 2));
            row.put("2", fmt(paidPerPeriod, 2));
            row.put("3", fmt(amort, 2));
            row.put("4", fmt(closing, 2));
            rows.add(row);
            carrying = closing;
        }

        Json j = new Json();
        j.put("price", fmt(price, 4));
        j.put("count", Long.toString(count));
        j.putRows("bondslist", rows);
        return j.toString();
    }

    /**
     * bondsyield: mode 1 seller's yield, var1 issue price, var2 sell price, var3 interest received,
     * var4 years held: (var2 - var1 + var3) / (var1 * var4) * 100.
     * mode 2 buyer's yield to maturity, var1 buy price, var2 principal plus interest at maturity,
     * var3 remaining years (var4 ignored): (var2 - var1) / (var1 * var3) * 100.
     * mode 3 holding-period yield, var1 buy price, var2 sell price, var3 interest, var4 years:
     * (var2 - var1 + var3) / (var1 * var4) * 100.
     * Returns result: annual yield in percent.
     */
    private static String bondsYield(Map<String, String> f) {
        int mode = mode(f, "mode", 1, 3);
        double result;
        if (mode == 2) {
            double buy = num(f, "var1");
            double all = num(f, "var2");
            double years = num(f, "var3");
            positive(buy, "var1 (buy price)");
            positive(years, "var3 (remaining years)");
            result = (all - buy) / (buy * years) * 100.0;
        } else {
            double base = num(f, "var1");
            double sell = num(f, "var2");
            double interest = num(f, "var3");
            double years = num(f, "var4");
            positive(base, mode == 1 ? "var1 (issue price)" : "var1 (buy price)");
            positive(years, "var4 (years held)");
            result = (sell - base + interest) / (base * years) * 100.0;
        }
        return result(result, 4);
    }

    /**
     * bondsduration: paymode, singlemoney, num (years), paperratio (%), realratio (%).
     * macaulay = sum(t_years * PV(CF_t)) / price; mod = macaulay / (1 + y/m) (m = coupons per year,
     * 1 for zero-coupon and pay-at-maturity); eff = (P(y - dy) - P(y + dy)) / (2 * P(y) * dy) with
     * dy = 1 bp. All in years.
     */
    private static String bondsDuration(Map<String, String> f) {
        BondKind k = bondKind(f);
        double face = num(f, "singlemoney");
        double years = num(f, "num");
        double c = num(f, "paperratio") / 100.0;
        double y = num(f, "realratio") / 100.0;
        checkBondInputs(face, years, c, y);
        double price = bondPrice(k, face, years, c, y);
        double macaulay;
        double mod;
        if (k.periodic()) {
            int m = k.perYear();
            int n = periods(k, years);
            double r = y / m;
            double cpn = face * c / m;
            double weighted = 0;
            for (int t = 1; t <= n; t++) {
                double cf = cpn + (t == n ? face : 0);
                weighted += ((double) t / m) * cf / Math.pow(1 + r, t);
            }
            macaulay = weighted / price;
            mod = macaulay / (1 + r);
        } else {
            macaulay = years;
            mod = years / (1 + y);
        }
        if (y - EFF_SHIFT <= -1) {
            throw new BadInput("realratio (market rate, %) too low for effective duration");
        }
        double down = bondPrice(k, face, years, c, y - EFF_SHIFT);
        double up = bondPrice(k, face, years, c, y + EFF_SHIFT);
        double eff = (down - up) / (2 * price * EFF_SHIFT);

        Json j = new Json();
        j.put("macaulay", fmt(macaulay, 4));
        j.put("mod", fmt(mod, 4));
        j.put("eff", fmt(eff, 4));
        return j.toString();
    }

    // ------------------------------------------------------------------ stocks, WACC

    /**
     * commonstockevalue: mode 1 zero growth, var1 annual dividend, var2 required return (%):
     * P = D / R (var3 is sent as "0" and ignored). mode 2 constant growth (Gordon), var1 expected
     * dividend of year 1, var2 required return (%), var3 growth (%): P = D1 / (R - g).
     * Returns result: price per share.
     */
    private static String commonStockEvalue(Map<String, String> f) {
        int mode = mode(f, "mode", 1, 2);
        double d = num(f, "var1");
        double r = num(f, "var2") / 100.0;
        double price;
        if (mode == 1) {
            positive(r, "var2 (required return)");
            price = d / r;
        } else {
            double g = num(f, "var3") / 100.0;
            if (r <= g) {
                throw new BadInput("var2 (required return) must exceed var3 (growth rate)");
            }
            price = d / (r - g);
        }
        return result(price, 4);
    }

    /** preferedstockevalue: mode 1, var1 annual dividend, var2 discount rate (%): V = D / R. */
    private static String preferedStockEvalue(Map<String, String> f) {
        mode(f, "mode", 1, 1);
        double d = num(f, "var1");
        double r = num(f, "var2") / 100.0;
        positive(r, "var2 (discount rate)");
        return result(d / r, 4);
    }

    /**
     * wacc: var1 debt cost (%), var2 debt value, var3 tax rate (%), var4 common cost (%), var5
     * common value, var6 preferred cost (%), var7 preferred value (the client sends "0" for blanks).
     * WACC = (Kd(1-T)D + Ke E + Kp P) / (D + E + P). Returns result in percent.
     */
    private static String wacc(Map<String, String> f) {
        double kd = num(f, "var1");
        double dv = num(f, "var2");
        double t = num(f, "var3") / 100.0;
        double ke = num(f, "var4");
        double ev = num(f, "var5");
        double kp = num(f, "var6");
        double pv = num(f, "var7");
        if (dv < 0 || ev < 0 || pv < 0) {
            throw new BadInput("capital values (var2, var5, var7) must not be negative");
        }
        double sum = dv + ev + pv;
        if (sum <= 0) {
            throw new BadInput("total capital value (var2 + var5 + var7) must be positive");
        }
        double w = (kd * (1 - t) * dv + ke * ev + kp * pv) / sum;
        return result(w, 4);
    }

    // ------------------------------------------------------------------ working capital

    /**
     * eoq: buycost (fixed cost per order S), ammount (total demand D), holdcost (holding cost per
     * unit H). result = sqrt(2DS/H). Also ordertimes = D / EOQ and totalcost = sqrt(2DSH)
     * (ordering + holding cost at the EOQ), which the client does not read.
     */
    private static String eoq(Map<String, String> f) {
        double s = num(f, "buycost");
        double d = num(f, "ammount");
        double h = num(f, "holdcost");
        positive(s, "buycost");
        positive(d, "ammount");
        positive(h, "holdcost");
        double q = Math.sqrt(2 * d * s / h);
        Json j = new Json();
        j.put("result", fmt(q, 4));
        j.put("ordertimes", fmt(d / q, 4));
        j.put("totalcost", fmt(Math.sqrt(2 * d * s * h), 2));
        return j.toString();
    }

    /**
     * realrate: mode 1 compensating balance, var1 nominal rate (%), var2 balance ratio (%):
     * i / (1 - k). mode 2 discount-method interest, var1 nominal rate (%), var2 loan years n:
     * interest i*n is deducted up front, so the annual rate on the funds received is
     * i / (1 - i*n) (i / (1 - i) for one year). Returns result in percent.
     */
    private static String realRate(Map<String, String> f) {
        int mode = mode(f, "mode", 1, 2);
        double i = num(f, "var1") / 100.0;
        double v2 = num(f, "var2");
        double real;
        if (mode == 1) {
            double k = v2 / 100.0;
            if (k < 0 || k >= 1) {
                throw new BadInput("var2 (compensating balance ratio, %) must be in [0, 100)");
            }
            real = i / (1 - k);
        } else {
            positive(v2, "var2 (loan years)");
            if (i * v2 >= 1) {
                throw new BadInput("discounted interest would use up the whole loan");
            }
            real = i / (1 - i * v2);
        }
        return result(real * 100.0, 4);
    }

    /**
     * discountcost: creditdays, discountdays, ratio (cash discount %). Cost of forgoing the
     * discount = d / (1 - d) * 360 / (creditdays - discountdays), returned as result in percent.
     */
    private static String discountCost(Map<String, String> f) {
        double credit = num(f, "creditdays");
        double disc = num(f, "discountdays");
        double d = num(f, "ratio") / 100.0;
        if (disc < 0) {
            throw new BadInput("discountdays must not be negative");
        }
        if (credit <= disc) {
            throw new BadInput("creditdays must be longer than discountdays");
        }
        if (d < 0 || d >= 1) {
            throw new BadInput("ratio (%) must be in [0, 100)");
        }
        double cost = d / (1 - d) * DAY_BASIS / (credit - disc);
        return result(cost * 100.0, 4);
    }

    /**
     * billdiscount: totalmoney (maturity value M), daynum (days from discount date to maturity),
     * rate (annual discount rate %). txlx = M * rate * days / 360; sdje = M - txlx;
     * txrzll = txlx / sdje * 360 / days * 100 (annual financing rate, %).
     */
    private static String billDiscount(Map<String, String> f) {
        double m = num(f, "totalmoney");
        double days = num(f, "daynum");
        double rate = num(f, "rate") / 100.0;
        positive(m, "totalmoney");
        if (days <= 0) {
            throw new BadInput("daynum must be positive (maturity date after discount date)");
        }
        if (rate < 0) {
            throw new BadInput("rate must not be negative");
        }
        double interest = m * rate * days / DAY_BASIS;
        double net = m - interest;
        if (net <= 0) {
            throw new BadInput("discount interest is not less than the maturity value");
        }
        double fin = interest / net * DAY_BASIS / days * 100.0;
        Json j = new Json();
        j.put("txlx", fmt(interest, 2));
        j.put("sdje", fmt(net, 2));
        j.put("txrzll", fmt(fin, 4));
        return j.toString();
    }

    // ------------------------------------------------------------------ depreciation

    /**
     * depreciation: depreciationmode (1 straight line, 2 double-declining balance, 3
     * sum-of-years' digits), originalvalue C, yearnum n (whole years), surplusvalue S.
     * 1: (C - S) / n each year. 2: book value x 2/n, the last two years straight line on
     * (book value - S). 3: (C - S) x (n - t + 1) / (n(n+1)/2).
     * Returns depreciationlist: {"1": year, "2": yearly amount, "3": monthly amount (yearly / 12)}
     * in cents, the last year absorbing the rounding so the years add up to C - S.
     */
    private static String depreciation(Map<String, String> f) {
        int mode = mode(f, "depreciationmode", 1, 3);
        double cost = num(f, "originalvalue");
        double yearsD = num(f, "yearnum");
        double salvage = num(f, "surplusvalue");
        long ny = Math.round(yearsD);
        if (ny < 1 || Math.abs(yearsD - ny) > 1e-9) {
            throw new BadInput("yearnum must be a whole number of years, at least 1");
        }
        if (ny > 1000) {
            throw new BadInput("yearnum too large");
        }
        int n = (int) ny;
        if (cost <= 0) {
            throw new BadInput("originalvalue must be positive");
        }
        if (salvage < 0 || salvage > cost) {
            throw new BadInput("surplusvalue must be between 0 and originalvalue");
        }
        double base = round(cost - salvage, 2);
        double[] yearly = new double[n];
        double done = 0;
        double book = cost;
        for (int t = 1; t <= n; t++) {
            double dep;
            if (t == n) {
                dep = round(base - done, 2);
            } else if (mode == 1) {
                dep = round(base / n, 2);
            } else if (mode == 2) {
                if (t > n - 2) {
                    // final two years: straight line on what is left above the salvage value
                    dep = round((book - salvage) / 2, 2);
                } else {
                    dep = round(book * 2.0 / n, 2);
                }
                dep = Math.max(0, Math.min(dep, round(book - salvage, 2)));
            } else {
                dep = round(base * (n - t + 1) / (n * (n + 1) / 2.0), 2);
            }
            yearly[t - 1] = dep;
            done = round(done + dep, 2);
            book = round(book - dep, 2);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (int t = 1; t <= n; t++) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("1", Integer.toString(t));
            row.put("2", fmt(yearly[t - 1], 2));
            row.put("3", fmt(yearly[t - 1] / 12.0, 2));
            rows.add(row);
        }
        Json j = new Json();
        j.putRows("depreciationlist", rows);
        return j.toString();
    }

    // ------------------------------------------------------------------ leverage

    /**
     * leveragedegree: xssr sales S, bdcb variable cost V, gdcb fixed cost F, lxfy interest I,
     * yxggl preferred dividend PD, sdsl tax rate (%). M = S - V, EBIT = M - F,
     * DOL = M / EBIT, DFL = EBIT / (EBIT - I - PD/(1-T)), DTL = DOL x DFL.
     * Returns jyggxs (DOL), cwggxs (DFL), zggxs (DTL).
     */
    private static String leverageDegree(Map<String, String> f) {
        double s = num(f, "xssr");
        double v = num(f, "bdcb");
        double fc = num(f, "gdcb");
        double i = num(f, "lxfy");
        double pd = num(f, "yxggl");
        double t = num(f, "sdsl") / 100.0;
        if (t < 0 || t >= 1) {
            throw new BadInput("sdsl (tax rate, %) must be in [0, 100)");
        }
        double margin = s - v;
        double ebit = margin - fc;
        if (Math.abs(ebit) < 1e-12) {
            throw new BadInput("EBIT (xssr - bdcb - gdcb) is zero; DOL is undefined");
        }
        double ebt = ebit - i - pd / (1 - t);
        if (Math.abs(ebt) < 1e-12) {
            throw new BadInput("EBIT - lxfy - yxggl/(1-T) is zero; DFL is undefined");
        }
        double dol = margin / ebit;
        double dfl = ebit / ebt;
        Json j = new Json();
        j.put("jyggxs", fmt(dol, 4));
        j.put("cwggxs", fmt(dfl, 4));
        j.put("zggxs", fmt(dol * dfl, 4));
        return j.toString();
    }

    // ------------------------------------------------------------------ helpers

    private static final class BadInput extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadInput(String msg) {
            super(msg);
        }
    }

    /** Plain decimal number, optionally signed, optional exponent; no grouping, no NaN/Infinity. */
    private static final Pattern NUMBER =
            Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    private static double num(Map<String, String> f, String key) {
        String s = f.get(key);
        if (s == null || s.trim().isEmpty()) {
            throw new BadInput("missing field: " + key);
        }
        s = s.trim();
        if (!NUMBER.matcher(s).matches()) {
            throw new BadInput("field " + key + " is not a number: " + s);
        }
        double d = Double.parseDouble(s);
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new BadInput("field " + key + " is out of range: " + s);
        }
        return d;
    }

    private static int mode(Map<String, String> f, String key, int min, int max) {
        double d = num(f, key);
        if (d != Math.rint(d) || d < min || d > max) {
            throw new BadInput("unknown " + key + ": " + f.get(key).trim());
        }
        return (int) d;
    }

    private static void positive(double v, String what) {
        if (!(v > 0)) {
            throw new BadInput(what + " must be positive");
        }
    }

    private static double round(double v, int scale) {
        return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** Plain decimal text with a fixed number of decimals, locale independent, no "-0.00". */
    private static String fmt(double v, int scale) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            throw new BadInput("result is not a finite number");
        }
        BigDecimal b = new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP);
        if (b.signum() == 0) {
            b = b.abs();
        }
        return b.toPlainString();
    }

    private static String result(double v, int scale) {
        Json j = new Json();
        j.put("result", fmt(v, scale));
        return j.toString();
    }

    private static String error(String msg) {
        Json j = new Json();
        j.put("error", msg);
        return j.toString();
    }

    /** Minimal writer for a flat JSON object of strings plus arrays of string-valued objects. */
    private static final class Json {
        private final StringBuilder sb = new StringBuilder("{");
        private boolean first = true;

        private void key(String k) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            quote(sb, k);
            sb.append(':');
        }

        void put(String k, String v) {
            key(k);
            quote(sb, v);
        }

        void putRows(String k, List<Map<String, String>> rows) {
            key(k);
            sb.append('[');
            for (int r = 0; r < rows.size(); r++) {
                if (r > 0) {
                    sb.append(',');
                }
                sb.append('{');
                boolean firstField = true;
                for (Map.Entry<String, String> e : rows.get(r).entrySet()) {
                    if (!firstField) {
                        sb.append(',');
                    }
                    firstField = false;
                    quote(sb, e.getKey());
                    sb.append(':');
                    quote(sb, e.getValue());
                }
                sb.append('}');
            }
            sb.append(']');
        }

        @Override
        public String toString() {
            return sb + "}";
        }
    }

    /** Appends s as a JSON string literal. */
    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\f':
                        sb.append("\\f");
                        break;
                    default:
                        if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) {
                            sb.append(String.format("\\u%04x", (int) ch));
                        } else {
                            sb.append(ch);
                        }
                }
            }
        }
        sb.append('"');
    }
}
