package errorcodes;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * general_error enum of the errors.InternalError message (tag 1). Only the zero
 * value is known here; any other number fails fromValue, and the message decoders keep such a
 * number as an unknown field and leave generalError null.
 */
public enum InternalErrorCode implements WireEnum {
  ERROR_INTERNAL_UNKNOWN(0);

  public static final ProtoAdapter<InternalErrorCode> ADAPTER = new ProtoAdapter_InternalErrorCode();

  private final int value;

  InternalErrorCode(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static InternalErrorCode fromValue(int value) {
    switch (value) {
      case 0: return ERROR_INTERNAL_UNKNOWN;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }

  private static final class ProtoAdapter_InternalErrorCode extends EnumAdapter<InternalErrorCode> {
    ProtoAdapter_InternalErrorCode() {
      super(InternalErrorCode.class);
    }

    @Override
    protected InternalErrorCode fromValue(int value) {
      return InternalErrorCode.fromValue(value);
    }
  }
}
