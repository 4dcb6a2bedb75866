package oracle.apmaas.agent.probe.jdbc.utils.sql.normalizer;

/**
 * Token kinds double as indexes into tokenImage, so each constant must equal its entry's position
 * in that array; adding a kind means appending to both.
 */
public interface SqlNormalizerConstants {
  // end of file
  int EOF = 0;
  // comment
  int LINE_COMMENT = 1;
  int BLOCK_COMMENT = 2;
  // white_space
  int WHITE_SPACE = 3;

  // literal
  int LITERAL = 4;
  // reserved key words and their symbols
  int SELECT = 5;
  int FROM = 6;
  int WHERE = 7;
  int UPDATE = 8;
  int INSERT = 9;
  int DELETE = 10;
  int SET = 11;
  int VALUES = 12;

  int ESCAPE_QUOTE = 13;  //An escaped quote char

  /**
   * NULL is the keyword "null"; SPECIAL_NULL has no fixed image and is listed as <SPECIAL_NULL>.
   */
  int NULL = 14;
  int SPECIAL_NULL = 15;

  int IN_LITERAL_LIST = 16;
  int EXPONENT = 17;
  // numeric
  int DIGIT = 18;
  int SYMBOL = 19;
  int IGNORE_WHITE_SPACE_SYMBOL = 20;
  int WHITE_SPACE_SYMBOL_R = 21;
  int WHITE_SPACE_SYMBOL = 22;
   // identifier
  int ID = 23;
  int WEIRD_ID = 24;
  int LETTER = 25;
  int ANYTHING_ELSE = 26;

  int SAVEPOINT = 27;

  // Lexical state
  int DEFAULT = 0;

  // Literal token values.
  String[] tokenImage = {
          "<EOF>",  //0
          "<LINE_COMMENT>", // 1 LINE_COMMENT
          "<BLOCK_COMMENT>", // 2 BLOCK_COMMENT
          "<WHITE_SPACE>", // 3   WHITE_SPACE
          "<LITERAL>", // 4   LITERAL
          "\"select\"", // 5  SELECT
          "\"from\"", // 6  FROM
          "\"where\"", // 7  WHERE
          "\"update\"", // 8  UPDATE
          "\"insert\"", // 9  INSERT
          "\"delete\"", // 10 DELETE
          "\"set\"", // 11  SET
          "\"values\"", // 12 VALUES
          "<ESCAPE_QUOTE>", // 13 ESCAPE_QUOTE
          "\"null\"", // 14 NULL
          "<SPECIAL_NULL>", // 15 SPECIAL_NULL
          "<IN_LITERAL_LIST>", // 16 IN_LITERAL_LIST
          "<EXPONENT>", // 17 EXPONENT
          "<DIGIT>", // 18  DIGIT
          "<SYMBOL>", // 19 SYMBOL
          "<IGNORE_WHITE_SPACE_SYMBOL>", //20  IGNORE_WHITE_SPACE_SYMBOL
          "<WHITE_SPACE_SYMBOL_R>", //21   WHITE_SPACE_SYMBOL_R
          "<WHITE_SPACE_SYMBOL>", //22   WHITE_SPACE_SYMBOL
          "<ID>", // 23 ID
          "<WEIRD_ID>", // 24 WEIRD_ID
          "<LETTER>", // 25 LETTER
          "<ANYTHING_ELSE>", //26 ANYTHING_ELSE
          "<SAVEPOINT>" //27 SAVEPOINT
  };
}
