/*
 * Parses a small parenthesised prefix language from text into a tree and evaluates that tree on
 * demand. parse reads one expression with a recursive-descent reader over a shared CONTEXT cursor,
 * building Term leaves and List nodes. judge then evaluates the stored tree against an object
 * supplied by the caller. Evaluation recurses through Atom.eval, which passes this statement along
 * so terms can read the $variable map and set can write to it. Heads that are not built-in names,
 * and bare words that are not literals or variables, go to external_func and external_term, which
 * yield false here.
 */
package com.renvimex.walkertouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LispStatement {

  // 組み込みの関数の一覧
  private static final int FUNC_AND	= 0;
  private static final int FUNC_OR	= 1;
  private static final int FUNC_NOT	= 2;
  private static final int FUNC_EQ	= 3;
  private static final int FUNC_NE	= 4;
  private static final int FUNC_GT	= 5;
  private static final int FUNC_GE	= 6;
  private static final int FUNC_LT	= 7;
  private static final int FUNC_LE	= 8;
  private static final int FUNC_ADD	= 9;
  private static final int FUNC_SUB	= 10;
  private static final int FUNC_MUL	= 11;
  private static final int FUNC_DIV	= 12;
  private static final int FUNC_MOD	= 13;
  private static final int FUNC_STRCMP	= 14;
  private static final int FUNC_STRLEN	= 15;
  private static final int FUNC_STRCAT	= 16;
  private static final int FUNC_STRSTR	= 17;
  private static final int FUNC_SUBSTR	= 18;
  private static final int FUNC_SET	= 19;
  private static final int FUNC_LOG	= 20;
  private static final int FUNC_IF	= 21;

  // 組み込みの関数の一覧
  private static HashMap<String, Integer> _func_map = new HashMap<>();
  static {
    // Several names map to one code, so a symbol and its word form, such as '>=' and 'ge', behave
    // the same; lookup is exact and case-sensitive.
    _func_map.put("and", FUNC_AND);
    _func_map.put("or", FUNC_OR);
    _func_map.put("not", FUNC_NOT);
    _func_map.put("==", FUNC_EQ);
    _func_map.put("eq", FUNC_EQ);
    _func_map.put("!=", FUNC_NE);
    _func_map.put("ne", FUNC_NE);
    _func_map.put(">", FUNC_GT);
    _func_map.put("gt", FUNC_GT);
    _func_map.put(">=", FUNC_GE);
    _func_map.put("ge", FUNC_GE);
    _func_map.put("<", FUNC_LT);
    _func_map.put("lt", FUNC_LT);
    _func_map.put("<=", FUNC_LE);
    _func_map.put("le", FUNC_LE);
    _func_map.put("+", FUNC_ADD);
    _func_map.put("add", FUNC_ADD);
    _func_map.put("-", FUNC_SUB);
    _func_map.put("sub", FUNC_SUB);
    _func_map.put("*", FUNC_MUL);
    _func_map.put("mul", FUNC_MUL);
    _func_map.put("/", FUNC_DIV);
    _func_map.put("div", FUNC_DIV);
    _func_map.put("%", FUNC_MOD);
    _func_map.put("mod", FUNC_MOD);
    _func_map.put("strcmp", FUNC_STRCMP);
    _func_map.put("strlen", FUNC_STRLEN);
    _func_map.put("strcat", FUNC_STRCAT);
    _func_map.put("strstr", FUNC_STRSTR);
    _func_map.put("substr", FUNC_SUBSTR);
    _func_map.put("set", FUNC_SET);
    _func_map.put("log", FUNC_LOG);
    _func_map.put("if", FUNC_IF);
  }

  // 構文解釈中に使用する作業領域をまとめたクラス
  private static class CONTEXT {
    /**
     * pos is the index of the next unread character, and next, back and skip_space move it. All
     * reader methods share one instance, so each resumes where the previous one stopped.
     */
    CONTEXT(String text, int pos) {
      this.text = text;
      this.pos = pos;
    }
    boolean is_end() { return (pos == text.length()); }
    char next() { return text.charAt(pos++); }
    void back() { pos--; }
    void skip_space() {
      while (pos != text.length()) {
        char c = text.charAt(pos);
        // Only space, tab and newline count as blanks; a carriage return is not skipped and
        // becomes part of a term.
        if (c != ' ' && c != '\t' && c != '\n') { break; }
        pos++;
      }
    }
    String text;
    int pos;
  }

  // 式の評価などをまとめたインタフェース
  private interface Atom {
    Object eval(LispStatement statement, Object context);
    void dump(StringBuffer sb);
    String getTerm();
  }

  // 項(変数定数文字列など)を表現するクラス
  private static class Term implements Atom {
    /**
     * is_str marks text that came from a quoted string; such text is returned as is and is never
     * read as a number, boolean or variable.
     */
    Term(String str, boolean is_str) {
      this.str = str;
      this.is_str = is_str;
    }
    @Override
    public Object eval(LispStatement statement, Object context) {
      if (is_str) {
        return str;
      }
      // Checks run in this order: t and nil, then integers, then $variables, so a bare word
      // matching none of them goes to external_term.
      if (str.equals("t")) { return true; }
      if (str.equals("nil")) { return false; }
      // A leading sign is allowed, so '-7' and '+7' both become Integers; a digit string beyond
      // int range still matches the pattern, and Integer.valueOf then throws
      // NumberFormatException.
      if (statement.integer_pattern.matcher(str).matches()) {
        return Integer.valueOf(str);
      }
      Matcher ma = statement.valiable_pattern.matcher(str);
      if (ma.matches()) {
        // An unset variable evaluates to the default false, e.g. $count before any set.
        return statement.getValue(ma.group(1), false);
      }
      return statement.external_term(str, context);
    }
    @Override
    public void dump(StringBuffer sb) {
      sb.append(str);
    }
    /**
     * Returns the text even for quoted strings, so a quoted word in head position is looked up as
     * a function name just like a bare word.
     */
    @Override
    public String getTerm() {
      return str;
    }
    String str;
    boolean is_str;
  };

  // 括弧でくくられた式を表現するクラス
  private static class List implements Atom {
    /**
     * The parser never builds an empty List, so list[0] always exists in eval.
     */
    List(ArrayList<Atom> args) {
      list = args.toArray(new Atom[0]);
    }
    /**
     * Strings, including non-empty ones, count as false; only true and non-zero integers count as
     * true.
     */
    private boolean toBoolean(Object obj) {
      if (obj instanceof Boolean) {
        return ((Boolean)obj).booleanValue();
      }
      if (obj instanceof Integer) {
        return ((Integer)obj).intValue() != 0;
      }
      return false;
    }
    /**
     * Strings convert to 0, so (== 'a' 'b') yields true because both sides become 0.
     */
    private int toInteger(Object obj) {
      if (obj instanceof Integer) {
        return ((Integer)obj).intValue();
      }
      if (obj instanceof Boolean) {
        return (((Boolean)obj).booleanValue() == true) ? 1 : 0;
      }
      return 0;
    }
    /**
     * Booleans convert to 'true' or 'false', not to the t/nil spelling used in source text.
     */
    private String toString(Object obj) {
      if (obj instanceof String) {
        return (String)obj;
      }
      if (obj instanceof Boolean) {
        return (((Boolean)obj).booleanValue() == true) ? "true" : "false";
      }
      if (obj instanceof Integer) {
        return String.valueOf((Integer)obj);
      }
      return "";
    }
    @Override
    public Object eval(LispStatement statement, Object context) {
      // 先頭部分を取得して。その内容から関数か否かを判断する
      String id = list[0].getTerm();
      // A nested list in head position has no term, which selects the sequence branch below.
      if (id != null) {
        Integer idx = _func_map.get(id);
        if (idx != null) {
          // 関数が呼ばれた時の動作
          switch (idx.intValue()) {
              // 論理演算
            case FUNC_AND: {
              // Evaluation stops at the first false argument, so later arguments with side
              // effects, such as set, do not run; with no arguments the result is true.
              for (int ii = 1; ii < list.length; ii++) {
                Object result = list[ii].eval(statement, context);
                if (toBoolean(result) == false) {
                  return false;
                }
              }
              return true;
            }
            // Evaluation stops at the first true argument; with no arguments the result is false.
            case FUNC_OR: {
              for (int ii = 1; ii < list.length; ii++) {
                Object result = list[ii].eval(statement, context);
                if (toBoolean(result) == true) {
                  return true;
                }
              }
              return false;
            }
            case FUNC_NOT: {
              // Takes any number of arguments and returns true only when none of them is true, so
              // (not a b) acts as not-or; arguments after the first true one are not evaluated.
              for (int ii = 1; ii < list.length; ii++) {
                Object result = list[ii].eval(statement, context);
                if (toBoolean(result) == true) {
                  return false;
                }
              }
              return true;
            }
            // 比較演算
            case FUNC_EQ: {
              // Comparisons read exactly the first two arguments as integers; fewer than two
              // throws ArrayIndexOutOfBoundsException, and any extra arguments are ignored.
              return (toInteger(list[1].eval(statement, context)) ==
                toInteger(list[2].eval(statement, context))) ? true : false;
            }
            case FUNC_NE: {
              return (toInteger(list[1].eval(statement, context)) !=
                toInteger(list[2].eval(statement, context))) ? true : false;
            }
            case FUNC_GT: {
              if (id.equals(">") || id.equals("gt")) {
                Integer n1 = toInteger(list[1].eval(statement, context));
                Integer n2 = toInteger(list[2].eval(statement, context));
                return (n1 > n2) ? true : false;
              }
              // それ以外は FUNC_GE として扱う
            }
            case FUNC_GE: {
              Integer n1 = toInteger(list[1].eval(statement, context));
              Integer n2 = toInteger(list[2].eval(statement, context));
              return (n1 >= n2) ? true : false;
            }
            case FUNC_LT: {
              Integer n1 = toInteger(list[1].eval(statement, context));
              Integer n2 = toInteger(list[2].eval(statement, context));
              return (n1 < n2) ? true : false;
            }
            case FUNC_LE: {
              Integer n1 = toInteger(list[1].eval(statement, context));
              Integer n2 = toInteger(list[2].eval(statement, context));
              return (n1 <= n2) ? true : false;
            }
            // 計算
            case FUNC_ADD: {
              // With no arguments the sum is 0; int overflow wraps without an error.
              int sum = 0;
              for (int ii = 1; ii < list.length; ii++) {
                sum += toInteger(list[ii].eval(statement, context));
              }
              return sum;
            }
            case FUNC_SUB: {
              // The first argument is the start value and the rest are subtracted in order: (- 10
              // 3 2) gives 5, and a single argument is returned unchanged.
              int sum = toInteger(list[1].eval(statement, context));
              for (int ii = 2; ii < list.length; ii++) {
                sum -= toInteger(list[ii].eval(statement, context));
              }
              return sum;
            }
            case FUNC_MUL: {
              // With no arguments the product is 1.
              int sum = 1;
              for (int ii = 1; ii < list.length; ii++) {
                sum *= toInteger(list[ii].eval(statement, context));
              }
              return sum;
            }
            case FUNC_DIV: {
              // Integer division truncates toward zero: (/ 7 2) gives 3 and (/ -7 2) gives -3; a
              // zero divisor throws ArithmeticException.
              int sum = toInteger(list[1].eval(statement, context));
              for (int ii = 2; ii < list.length; ii++) {
                sum /= toInteger(list[ii].eval(statement, context));
              }
              return sum;
            }
            case FUNC_MOD: {
              // The result keeps the sign of the dividend, so (% -7 3) gives -1.
              return toInteger(list[1].eval(statement, context)) %
                toInteger(list[2].eval(statement, context));
            }
            case FUNC_STRCMP: {
              String s1 = toString(list[1].eval(statement, context));
              String s2 = toString(list[2].eval(statement, context));
              // Returns the compareTo result, whose sign rather than magnitude gives the order; 0
              // means equal.
              return s1.compareTo(s2);
            }
            case FUNC_STRLEN: {
              String s = toString(list[1].eval(statement, context));
              return s.length();
            }
            case FUNC_STRCAT: {
              StringBuffer sb = new StringBuffer();
              for (int ii = 1; ii < list.length; ii++) {
                String s = toString(list[ii].eval(statement, context));
                sb.append(s);
              }
              return sb.toString();
            }
            case FUNC_STRSTR: {
              String s1 = toString(list[1].eval(statement, context));
              String s2 = toString(list[2].eval(statement, context));
              // Returns the index of the first match or -1, e.g. (strstr 'abcabc' 'c') gives 2.
              return s1.indexOf(s2);
            }
            case FUNC_SUBSTR: {
              String s = toString(list[1].eval(statement, context));
              int start = toInteger(list[2].eval(statement, context)); 
              int len = toInteger(list[3].eval(statement, context));
              // The third argument is a length, not an end index: (substr 'abcdef' 1 3) gives
              // 'bcd'; a range outside the string throws StringIndexOutOfBoundsException.
              return s.substring(start, start + len);
            }
            case FUNC_SET: {
              // The name is taken unevaluated and must be written as $name; if it does not match,
              // nothing is stored, but the value is still returned.
              String var_name = list[1].getTerm();
              Object value = list[2].eval(statement, context);
              Matcher ma = statement.valiable_pattern.matcher(var_name);
              if (ma.matches()) {
                statement.setValue(ma.group(1), value);
              }
              return value;
            }
            case FUNC_LOG: {
              String str = toString(list[1].eval(statement, context));
              log.i("LISP: " + str);
              // Returns the string form of the argument, so a log call yields a string even when
              // its argument was a number or boolean.
              return str;
            }
            case FUNC_IF: {
              // Only the chosen branch is evaluated; without an else branch, a false condition
              // yields false.
              if (toBoolean(list[1].eval(statement, context)) == true) {
                return list[2].eval(statement, context);
              }
              else if (list.length >= 4) {
                return list[3].eval(statement, context);
              }
              else {
                return false;
              }
            }
          }
        }
        // Reached for any head not in _func_map; the whole array, head included, is passed so the
        // handler can read its own arguments.
        return statement.external_func(list, context);
      }
      else {
        // 要素を全てを順次実行する
        Object result = false;
        // Evaluates every element in order, the first one included, and returns the last result,
        // so a list of lists works as a sequence of statements.
        for (int ii = 0; ii < list.length; ii++) {
          result = list[ii].eval(statement, context);
        }
        return result;
      }
    }
    @Override
    public void dump(StringBuffer sb) {
      // Quoted strings are written without their quotes.
      sb.append("(");
      boolean first = true;
      for (int ii = 0; ii < list.length; ii++) {
        if (first == false) {
          sb.append(" ");
        }
        list[ii].dump(sb);
        first = false;
      }
      sb.append(")");
    }
    @Override
    public String getTerm() {
      return null;
    }
    Atom[] list;
  }

  // Constructor
  public LispStatement() {
    // The variable pattern captures the name after $ as group 1, and that name, without the $, is
    // the key used in _val_map.
    _top = null;
    _val_map = new HashMap<String, Object>();
    integer_pattern = Pattern.compile("(?:-|\\+)?[0-9]+");
    valiable_pattern = Pattern.compile("\\$([_a-zA-Z][_0-9a-zA-Z]*)");
  }

  // 変数一覧
  private HashMap<String, Object> _val_map;
  private Pattern integer_pattern;		// 数値の定数表現文字列のパターン
  private Pattern valiable_pattern;		// 変数の表現文字列のパターン

  // 文字列から要素を取り出す
  private Atom readIdent(CONTEXT context) {
    // A term ends at a space, tab, newline or a parenthesis. A parenthesis is pushed back so the list loop still
    // sees it.
    StringBuilder term = new StringBuilder();
    while (context.is_end() == false) {
      char ch = context.next();
      // The ending blank is consumed, unlike a parenthesis, and a quote inside a word is kept as
      // an ordinary character.
      if (ch == ' ' || ch == '\t' || ch == '\n') {
        break;
      }
      if (ch == ')' || ch == '(') {
        // 括弧を検出した場合は、バックしてループを抜ける
        context.back();
        break;
      }
      term.append(ch);
    }
    return new Term(term.toString(), false);
  }

  // 文字列から文字列要素を取り出す
  private Atom readString(CONTEXT context) {
    // Called after the opening quote has been consumed; it reads up to the next quote, which it
    // consumes, or to the end of an unclosed string. There is no escape, so a string cannot
    // contain a quote.
    StringBuilder term = new StringBuilder();
    while (context.is_end() == false) {
      char ch = context.next();
      if (ch == '\'') {
        break;
      }
      term.append(ch);
    }
    return new Term(term.toString(), true);
  }

  // 文字列からリストを取り出す
  private Atom readList(CONTEXT context) {
    // Reads one expression of any kind (a quoted string, a bare word or a parenthesised list) and
    // recurses once for each list element.
    context.skip_space();
    if (context.is_end()) {
      return null;
    }

    // 1文字目をチェックする
    char ch = context.next();
    if (ch == '\'') {
      // 文字列を処理する
      return readString(context);
    }
    if (ch != '(') {
      // 単語を処理する
      context.back();
      return readIdent(context);
    }

    // リストを処理する
    ArrayList<Atom> list = new ArrayList<Atom>();
    while (true) {
      context.skip_space();
      // Reaching the end of the text closes the list as if a ')' were there.
      if (context.is_end()) {
        break;
      }
      ch = context.next();
      if (ch == ')') {
        break;
      }
      // The character is pushed back so the recursive call sees it, including an opening
      // parenthesis that starts a nested list.
      context.back();
      Atom atom = readList(context);
      // A nested empty () returns null and is dropped, so (a () b) parses like (a b).
      if (atom != null) {
        list.add(atom);
      }
    }
    if (list.size() == 0) {
      return null;
    }

    // 構文要素を作り出す
    return new List(list);
  }

  // 文字列を取り込み、プログラムに変換する
  public boolean parse(String text) {
    // Only the first expression in the text is read and the rest is ignored; blank text or a
    // top-level () gives false and clears _top.
    _top = readList(new CONTEXT(text, 0));
    if (_top != null) {
      return true;
    }
    return false;
  }

  // 条件を判定する
  //  current: 現在評価中のデータ(ノード情報などを保持)
  public Object judge(Object current) {
    // Evaluates the tree from the latest parse; before any parse, or after a failed one, the
    // result is false.
    if (_top != null) {
      Object result = _top.eval(this, current);
      return result;
    }
    else {
      return false;
    }
  }

  // LISPプログラムの内容をLOG出力する
  void dump() {
    // Requires a successful parse first, because _top is dereferenced without a check.
    StringBuffer sb = new StringBuffer();
    _top.dump(sb);
    log.i("_top=" + sb.toString());
  }

  // 変数を設定する
  protected void setValue(String key, Object val) {
    // Variables live in this instance and are never cleared, so they persist across judge calls.
    _val_map.put(key, val);
  }

  // 変数を取得する
  protected Object getValue(String key, Object def) {
    // def is returned when the key is absent or maps to null.
    Object val = _val_map.get(key);
    if (val != null) {
      return val;
    }
    return def;
  }

  // プログラムの先頭要素を取得する
  private Atom _top;

  // 項を評価する関数
  Object external_term(String term, Object context) {
    // Every bare word that is not t, nil, an integer or a $variable evaluates to false here.
    return false;
  }

  // 関数を評価する関数
  Object external_func(Atom[] list, Object context) {
    // Every call whose head is not in _func_map evaluates to false here.
    return false;
  }
};
