package errorcodes;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * general_error enum of the errors.Forbidden message (tag 1). Only the zero
 * value is known here; any other number fails fromValue, and the message decoders keep such a
 * number as an unknown field and leave generalError null.
 */
public enum ForbiddenErrorCode implements WireEnum {
  ERROR_FORBIDDEN_UNKNOWN(0);

  public static final ProtoAdapter<ForbiddenErrorCode> ADAPTER = new ProtoAdapter_ForbiddenErrorCode();

  private final int value;

  ForbiddenErrorCode(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static ForbiddenErrorCode fromValue(int value) {
    switch (value) {
      case 0: return ERROR_FORBIDDEN_UNKNOWN;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }

  private static final class ProtoAdapter_ForbiddenErrorCode extends EnumAdapter<ForbiddenErrorCode> {
    ProtoAdapter_ForbiddenErrorCode() {
      super(ForbiddenErrorCode.class);
    }

    @Override
    protected ForbiddenErrorCode fromValue(int value) {
      return ForbiddenErrorCode.fromValue(value);
    }
  }
}
